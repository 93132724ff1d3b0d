/*
 * Shows a forum's statistics as one card of label and value rows for the module ID passed in the
 * fragment arguments. onCreate caches the application context, and onActivityCreated reads the ID,
 * fetches the session, hides the card and empty views and starts a LoadStatisticsTask. The refresh
 * menu item and a result with request code 111 start another load. The task fetches the
 * statistics, turns each non-null count into a StatisticItem and hands the list to a
 * StatisticsCard, whose rows show the text and whose header shows a title. Either the card or the
 * empty view is then made visible, and the progress bar shown at the start is faded out.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticItem;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.ForumDataStore;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtil;
import com.wellaren.util.ExceptionLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.free.xbox.codes.des21.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ForumStatisticsFragment
  extends Fragment
{
  /**
   * Set in onCreate. The other callbacks and inner classes read the data store, config and
   * resources through it, so it has to be assigned before onActivityCreated runs.
   */
  protected ApplicationContext context;
  private CardViewNative cardView;
  private TextView emptyView;
  /**
   * Holds the most recent load. Each start replaces it, and the refresh handler reads its status.
   */
  private LoadStatisticsTask loadTask;
  /**
   * The background task reads this session's client to decide whether a client must be created
   * before fetching.
   */
  private ForumSession module;
  /**
   * Read from the ARG_MODULE_ID argument. Bundle.getLong yields 0 when that key is absent.
   */
  protected long moduleId;
  
  @Override
  public final void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    this.moduleId = getArguments().getLong("ARG_MODULE_ID");
    this.module = this.context.forumDataStore.getSession(this.moduleId);
    // Both views are looked up in the activity rather than this fragment's view. They stay hidden
    // until a load returns.
    this.cardView = getActivity().findViewById(R.id.card_statistics_stats);
    this.cardView.setVisibility(View.GONE);
    this.emptyView = getActivity().findViewById(R.id.empty);
    this.emptyView.setVisibility(View.GONE);
    this.loadTask = new LoadStatisticsTask();
    this.loadTask.execute();
  }
  
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 111 triggers a reload. The result code and data aren't checked, so a
    // cancelled result reloads too.
    if (requestCode == 111)
    {
      this.loadTask = new LoadStatisticsTask();
      this.loadTask.execute();
    }
  }
  
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Without this call, onCreateOptionsMenu is not invoked and the refresh item doesn't appear.
    setHasOptionsMenu(true);
    // Stored here because onCreate runs before onCreateView and onActivityCreated, and both of
    // them read the theme and data store through this field.
    this.context = ((ApplicationContext)getActivity().getApplicationContext());
  }
  
  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.forum_statistics_option_menu, menu);
    try
    {
      MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
      // The white refresh icon is used when white contrasts with this action bar color, and the
      // black one otherwise. If the configured color can't be parsed, the exception is logged and
      // the menu's own icon stays.
      if (ColorUtil.getTextColor(Color.parseColor(this.context.appConfig.theme.ActionBarBgColor)) == Color.WHITE)
      {
        refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
        return;
      }
      refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
      return;
    }
    catch (Exception ex)
    {
      ExceptionLogger.log(ex);
    }
  }
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Only an exact, case-sensitive match on DARK picks the dark layout, and any other value gets
    // the light one. The same test picks the row layout in StatisticsCard.d and the title color in
    // StatisticsHeader.
    if (this.context.appConfig.theme.PrimaryBgColor.equals("DARK")) {
      return inflater.inflate(R.layout.forum_statistics_dark, null);
    }
    return inflater.inflate(R.layout.forum_statistics_light, null);
  }
  
  @Override
  public final boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    case R.id.menu_refresh:
      // only start a new load when none is running
      if ((this.loadTask == null) || (this.loadTask.status == BackgroundTask.TaskStatus.FINISHED))
      {
        this.loadTask = new LoadStatisticsTask();
        this.loadTask.execute();
      }
      break;
    default:
      break;
    }
    // The superclass result is returned even for the refresh item, so this handler doesn't itself
    // report the item as consumed.
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * Card built from the statistics list. onPostExecute assigns that list right after construction,
   * before calling w. c iterates it, so if it were still null there, c would throw.
   */
  public final class StatisticsCard
    extends it.gmariotti.cardslib.library.prototypes.a_2
  {
    /**
     * Rebuilt from scratch by each c call, so rows from an earlier call are dropped.
     */
    private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> rows;
    List<StatisticItem> statistics;
    
    public StatisticsCard(Context context)
    {
      super(context);
    }
    
    @Override
    protected final it.gmariotti.cardslib.library.a.i a()
    {
      StatisticsHeader header = new StatisticsHeader(this.v);
      // StatisticsHeader.a writes this localized text into the header's title view.
      header.A = ForumStatisticsFragment.this.getString(R.string.statistics);
      return header;
    }
    
    /**
     * Fills one row view. The item is cast to StatisticsRow, so only rows built in c are expected
     * here.
     */
    @Override
    public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 item, View view)
    {
      TextView txtLabel = view.findViewById(R.id.row_label);
      TextView txtValue = view.findViewById(R.id.row_value);
      ImageView imgIcon = view.findViewById(R.id.icon);
      StatisticsRow row = (StatisticsRow)item;
      txtLabel.setText(row.label);
      // Values longer than 20 characters are cut to their first 19 plus an ellipsis. For example,
      // a 25-character value shows 19 characters followed by "...", while a 20-character value is
      // shown whole. Both branches set the same icon and tint.
      if (row.value.length() > 20)
      {
        txtValue.setText(row.value.substring(0, 19) + "...");
        imgIcon.setImageResource(row.iconRes);
        imgIcon.setColorFilter(Color.argb(200, 60, 178, 239));
        return view;
      }
      txtValue.setText(row.value);
      imgIcon.setImageResource(row.iconRes);
      imgIcon.setColorFilter(Color.argb(200, 60, 178, 239));
      return view;
    }
    
    @Override
    protected final void b()
    {
      a(false);
    }
    
    @Override
    protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c()
    {
      // Each StatisticItem becomes one StatisticsRow, in the list's order, and all rows share the
      // same grey list icon.
      this.rows = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
      Iterator<StatisticItem> iterator = this.statistics.iterator();
      while (iterator.hasNext())
      {
        StatisticItem item = iterator.next();
        StatisticsRow row = new StatisticsRow(this);
        row.label = item.label;
        row.value = item.value;
        row.iconRes = R.drawable.ic_view_list_grey600_18dp;
        this.rows.add(row);
      }
      return this.rows;
    }
    
    @Override
    public final int d()
    {
      if (ForumStatisticsFragment.this.context.appConfig.theme.PrimaryBgColor.equals("DARK")) {
        return R.layout.forum_statistics_cardwithlist_item_dark;
      }
      return R.layout.forum_statistics_cardwithlist_item_light;
    }
    
    public final class StatisticsHeader
      extends it.gmariotti.cardslib.library.a.i
    {
      /**
       * While this is null or empty, the header's icon view is hidden and nothing is loaded.
       */
      public String imageUrl;
      
      public StatisticsHeader(Context context)
      {
        super(context, R.layout.forum_statistics_cardwithlist_header_info);
      }
      
      @Override
      public final void a(View view)
      {
        // Each view lookup is null-checked, so a layout without the icon or title view just skips
        // that part.
        if (view != null)
        {
          SimpleDraweeView imageView = view.findViewById(R.id.card_header_ico);
          if (imageView != null)
          {
            if (TextUtils.isEmpty(this.imageUrl))
            {
              imageView.setVisibility(View.GONE);
            }
            else
            {
              try
              {
                // The view's current controller is passed as the old one so the builder can reuse
                // it. Tap-to-retry is off, and an exception from parsing or building is logged.
                imageView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build()).setTapToRetryEnabled(false).setOldController(imageView.getController()).build());
              }
              catch (Exception ex)
              {
                ExceptionLogger.log(ex);
              }
            }
          }
          TextView titleTxt = view.findViewById(R.id.card_header_title);
          if (titleTxt != null)
          {
            titleTxt.setText(this.A);
            // The title color follows the same DARK test as the layouts and is read from the
            // application's resources.
            if (ForumStatisticsFragment.this.context.appConfig.theme.PrimaryBgColor.equals("DARK")) {
              titleTxt.setTextColor(ForumStatisticsFragment.this.context.getResources().getColor(R.color.theme_dark_title));
            } else {
              titleTxt.setTextColor(ForumStatisticsFragment.this.context.getResources().getColor(R.color.theme_light_title));
            }
          }
        }
      }
    }
    
    public final class StatisticsRow
      extends it.gmariotti.cardslib.library.prototypes.a_2.a_3
    {
      public int iconRes;
      public String label;
      public String value;
      
      public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 parent)
      {
        super(parent);
        // The handler casts the item it receives back to StatisticsRow, so it expects only rows of
        // this class.
        a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2()
        {
          @Override
          public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 item)
          {
            StatisticsRow row = (StatisticsRow)item;
            // The toast shows the value untruncated.
            Toast.makeText(ForumStatisticsFragment.this.context, row.value, Toast.LENGTH_LONG).show();
          }
        });
      }
    }
  }
  
  /**
   * Hides the progress bar once its fade-out ends. A view animation only changes how the bar is
   * drawn, not its visibility, so the bar would otherwise stay in the layout.
   */
  final class HideProgressListener
    implements Animation.AnimationListener
  {
    private ProgressBar progressBar;
    
    public HideProgressListener(ProgressBar progressBar)
    {
      this.progressBar = progressBar;
    }
    
    @Override
    public final void onAnimationEnd(Animation animation)
    {
      this.progressBar.setVisibility(View.GONE);
    }
    
    @Override
    public final void onAnimationRepeat(Animation animation) {}
    
    @Override
    public final void onAnimationStart(Animation animation) {}
  }
  
  /**
   * onPreExecute shows the progress bar, and doInBackground fetches the statistics and returns a
   * ForumDataStore.Result or null. onPostExecute then turns that result into card rows or shows
   * the empty view.
   */
  private final class LoadStatisticsTask
    extends BackgroundTask
  {
    private LoadStatisticsTask() {}
    
    @Override
    protected final void onPostExecute(Object result)
    {
      // A null result means the fetch threw. It takes the failure branch below without a toast.
      ForumDataStore.Result statisticsResult = (ForumDataStore.Result)result;
      // All UI work is skipped once the fragment is detached, because getString and the view
      // lookups need it attached.
      if (ForumStatisticsFragment.this.isAdded())
      {
        if ((statisticsResult != null) && (statisticsResult.success) && (statisticsResult.data != null))
        {
          // Uses the default locale's pattern, which groups digits. For example, 1234567 becomes
          // 1,234,567 in an English locale.
          DecimalFormat numberFormat = new DecimalFormat();
          ArrayList<StatisticItem> items = new ArrayList<StatisticItem>();
          // Each count becomes a row only when it is non-null, so rows keep a fixed order:
          // threads, posts, members, active members, online, guests.
          if (((ForumStatistics)statisticsResult.data).totalThreads != null)
          {
            StatisticItem item = new StatisticItem();
            item.label = ForumStatisticsFragment.this.getString(R.string.total_threads);
            item.value = numberFormat.format(((ForumStatistics)statisticsResult.data).totalThreads);
            items.add(item);
          }
          if (((ForumStatistics)statisticsResult.data).totalPosts != null)
          {
            StatisticItem item = new StatisticItem();
            item.label = ForumStatisticsFragment.this.getString(R.string.total_posts);
            item.value = numberFormat.format(((ForumStatistics)statisticsResult.data).totalPosts);
            items.add(item);
          }
          if (((ForumStatistics)statisticsResult.data).totalMembers != null)
          {
            StatisticItem item = new StatisticItem();
            item.label = ForumStatisticsFragment.this.getString(R.string.total_members);
            item.value = numberFormat.format(((ForumStatistics)statisticsResult.data).totalMembers);
            items.add(item);
          }
          if (((ForumStatistics)statisticsResult.data).activeMembers != null)
          {
            StatisticItem item = new StatisticItem();
            item.label = ForumStatisticsFragment.this.getString(R.string.active_members);
            item.value = numberFormat.format(((ForumStatistics)statisticsResult.data).activeMembers);
            items.add(item);
          }
          if (((ForumStatistics)statisticsResult.data).totalOnline != null)
          {
            StatisticItem item = new StatisticItem();
            item.label = ForumStatisticsFragment.this.getString(R.string.total_online);
            item.value = numberFormat.format(((ForumStatistics)statisticsResult.data).totalOnline);
            items.add(item);
          }
          if (((ForumStatistics)statisticsResult.data).guestOnline != null)
          {
            StatisticItem item = new StatisticItem();
            item.label = ForumStatisticsFragment.this.getString(R.string.guest_online);
            item.value = numberFormat.format(((ForumStatistics)statisticsResult.data).guestOnline);
            items.add(item);
          }
          // If all six counts are null, the list stays empty and is handled like a failure: the
          // empty view is shown, but with no toast.
          if (items.size() > 0)
          {
            StatisticsCard card = new StatisticsCard(ForumStatisticsFragment.this.context);
            card.statistics = items;
            card.w();
            // The first successful load sets the card, and later loads pass the new card to
            // cardView.a instead.
            if (ForumStatisticsFragment.this.cardView.getCard() == null) {
              ForumStatisticsFragment.this.cardView.setCard(card);
            } else {
              ForumStatisticsFragment.this.cardView.a(card);
            }
            ForumStatisticsFragment.this.cardView.setVisibility(View.VISIBLE);
            ForumStatisticsFragment.this.emptyView.setVisibility(View.GONE);
          }
          else
          {
            ForumStatisticsFragment.this.cardView.setVisibility(View.GONE);
            ForumStatisticsFragment.this.emptyView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          ForumStatisticsFragment.this.cardView.setVisibility(View.GONE);
          ForumStatisticsFragment.this.emptyView.setVisibility(View.VISIBLE);
          // A toast appears only for a non-empty message. A null result or a blank message just
          // shows the empty view.
          if ((statisticsResult != null) && (statisticsResult.message != null) && (statisticsResult.message.length() > 0)) {
            Toast.makeText(ForumStatisticsFragment.this.getActivity(), statisticsResult.message, Toast.LENGTH_LONG).show();
          }
        }
        // fade out the progress bar
        try
        {
          // Runs after both the success and failure branches, so the bar shown in onPreExecute is
          // faded while the fragment still has its view.
          if (ForumStatisticsFragment.this.getView() != null)
          {
            ProgressBar progressBar = ForumStatisticsFragment.this.getView().findViewById(R.id.progress);
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(ForumStatisticsFragment.this.getActivity(), R.anim.fade_out_fast);
            fadeOutAnimation.setAnimationListener(new HideProgressListener(progressBar));
            progressBar.startAnimation(fadeOutAnimation);
          }
        }
        catch (Exception ex)
        {
          ExceptionLogger.log(ex);
        }
      }
    }
    
    @Override
    protected final Object doInBackground()
    {
      try
      {
        // A session without a client gets one created before the fetch. An exception from either
        // call is logged and null is returned.
        if (ForumStatisticsFragment.this.module.client == null) {
          ForumStatisticsFragment.this.context.forumDataStore.createClient(ForumStatisticsFragment.this.moduleId);
        }
        return ForumStatisticsFragment.this.context.forumDataStore.getStatistics(ForumStatisticsFragment.this.moduleId);
      }
      catch (Exception ex)
      {
        ExceptionLogger.log(ex);
      }
      return null;
    }
    
    @Override
    protected final void onCancelled() {}
    
    @Override
    protected final void onPreExecute()
    {
      try
      {
        // If getView is still null, the exception is caught and logged, and the load goes on
        // without the bar being shown.
        ForumStatisticsFragment.this.getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
        return;
      }
      catch (Exception ex)
      {
        ExceptionLogger.log(ex);
      }
    }
  }
}
