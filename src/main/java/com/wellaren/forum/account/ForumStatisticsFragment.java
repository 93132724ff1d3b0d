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
  protected ApplicationContext context;
  private CardViewNative cardView;
  private TextView emptyView;
  private LoadStatisticsTask loadTask;
  private ForumSession module;
  protected long moduleId;
  
  @Override
  public final void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    // getLong returns 0 when the argument is missing, but the arguments bundle itself must be set.
    this.moduleId = getArguments().getLong("ARG_MODULE_ID");
    this.module = this.context.forumDataStore.getSession(this.moduleId);
    // Both views are looked up in the activity rather than this fragment's view. They stay hidden
    // (8 is GONE) until a load returns.
    this.cardView = ((CardViewNative)getActivity().findViewById(R.id.card_statistics_stats));
    this.cardView.setVisibility(8);
    this.emptyView = ((TextView)getActivity().findViewById(R.id.empty));
    this.emptyView.setVisibility(8);
    this.loadTask = new LoadStatisticsTask();
    this.loadTask.execute(new Void[0]);
  }
  
  @Override
  public final void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    // Only request code 111 triggers a reload; every other result is passed to the superclass
    // alone.
    if (paramInt1 == 111)
    {
      this.loadTask = new LoadStatisticsTask();
      this.loadTask.execute(new Void[0]);
    }
  }
  
  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setHasOptionsMenu(true);
    // The context is cached here because onCreateView and onActivityCreated, which run later, read
    // config and managers through it.
    this.context = ((ApplicationContext)getActivity().getApplicationContext());
  }
  
  @Override
  public final void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater)
  {
    super.onCreateOptionsMenu(paramMenu, paramMenuInflater);
    paramMenuInflater.inflate(R.menu.forum_statistics_option_menu, paramMenu);
    try
    {
      MenuItem localMenuItem = paramMenu.findItem(R.id.menu_refresh);
      // A contrast color of -1 is white (0xFFFFFFFF as an int), so the white refresh icon is used
      // on this action bar color and any other result gets the black one. If the configured color
      // can't be parsed, the exception is logged and the menu's own icon stays.
      if (ColorUtil.getTextColor(Color.parseColor(this.context.appConfig.theme.ActionBarBgColor)) == -1)
      {
        localMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
        return;
      }
      localMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
      return;
    }
    catch (Exception localException)
    {
      ExceptionLogger.log(localException);
    }
  }
  
  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    // PrimaryBgColor must be non-null. Only the exact string "DARK" selects the dark layout, and
    // any other value gets the light one.
    if (this.context.appConfig.theme.PrimaryBgColor.equals("DARK")) {
      return paramLayoutInflater.inflate(R.layout.forum_statistics_dark, null);
    }
    return paramLayoutInflater.inflate(R.layout.forum_statistics_light, null);
  }
  
  @Override
  public final boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    switch (paramMenuItem.getItemId())
    {
    case R.id.menu_refresh:
      // only start a new load when none is running
      if ((this.loadTask == null) || (this.loadTask.status == BackgroundTask.TaskStatus.FINISHED))
      {
        this.loadTask = new LoadStatisticsTask();
        this.loadTask.execute(new Void[0]);
      }
      break;
    default:
      break;
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }
  
  public final class StatisticsCard
    extends it.gmariotti.cardslib.library.prototypes.a_2
  {
    private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> rows;
    List<StatisticItem> statistics;
    
    public StatisticsCard(Context paramContext)
    {
      super(paramContext);
    }
    
    @Override
    protected final it.gmariotti.cardslib.library.a.i a()
    {
      StatisticsHeader localStatisticsHeader = new StatisticsHeader(this.v);
      localStatisticsHeader.A = ForumStatisticsFragment.this.getString(R.string.statistics);
      return localStatisticsHeader;
    }
    
    @Override
    public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 paramItem, View paramView)
    {
      TextView localTextView1 = (TextView)paramView.findViewById(R.id.row_label);
      TextView localTextView2 = (TextView)paramView.findViewById(R.id.row_value);
      ImageView localImageView = (ImageView)paramView.findViewById(R.id.icon);
      StatisticsRow localStatisticsRow = (StatisticsRow)paramItem;
      localTextView1.setText(localStatisticsRow.label);
      // Values over 20 characters are cut to their first 19 plus "...", so a 25-character value
      // shows as 22 characters, while a value of exactly 20 is shown whole. Tapping the row still
      // toasts the full value.
      if (localStatisticsRow.value.length() > 20)
      {
        localTextView2.setText(localStatisticsRow.value.substring(0, 19) + "...");
        localImageView.setImageResource(localStatisticsRow.iconRes);
        // An alpha of 200 out of 255 makes the tint slightly transparent. Both branches apply the
        // same tint.
        localImageView.setColorFilter(Color.argb(200, 60, 178, 239));
        return paramView;
      }
      localTextView2.setText(localStatisticsRow.value);
      localImageView.setImageResource(localStatisticsRow.iconRes);
      localImageView.setColorFilter(Color.argb(200, 60, 178, 239));
      return paramView;
    }
    
    @Override
    protected final void b()
    {
      a(false);
    }
    
    @Override
    protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c()
    {
      // rows is rebuilt from statistics on every call, so a repeated call doesn't duplicate rows.
      this.rows = new ArrayList();
      Iterator localIterator = this.statistics.iterator();
      while (localIterator.hasNext())
      {
        StatisticItem localItem = (StatisticItem)localIterator.next();
        StatisticsRow localStatisticsRow = new StatisticsRow(this);
        localStatisticsRow.label = localItem.label;
        localStatisticsRow.value = localItem.value;
        // Every row uses the same icon; only the label and value differ.
        localStatisticsRow.iconRes = R.drawable.ic_view_list_grey600_18dp;
        this.rows.add(localStatisticsRow);
      }
      return this.rows;
    }
    
    @Override
    public final int d()
    {
      // This uses the same "DARK" check as onCreateView, so the rows match the fragment's layout.
      if (ForumStatisticsFragment.this.context.appConfig.theme.PrimaryBgColor.equals("DARK")) {
        return R.layout.forum_statistics_cardwithlist_item_dark;
      }
      return R.layout.forum_statistics_cardwithlist_item_light;
    }
    
    public final class StatisticsHeader
      extends it.gmariotti.cardslib.library.a.i
    {
      public String imageUrl;
      
      public StatisticsHeader(Context paramContext)
      {
        super(paramContext, R.layout.forum_statistics_cardwithlist_header_info);
      }
      
      @Override
      public final void a(View paramView)
      {
        if (paramView != null)
        {
          SimpleDraweeView localSimpleDraweeView = (SimpleDraweeView)paramView.findViewById(R.id.card_header_ico);
          if (localSimpleDraweeView != null)
          {
            // A null or empty URL hides the header icon instead of loading an image.
            if (TextUtils.isEmpty(this.imageUrl))
            {
              localSimpleDraweeView.setVisibility(8);
            }
            else
            {
              try
              {
                localSimpleDraweeView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build()).setTapToRetryEnabled(false).setOldController(localSimpleDraweeView.getController()).build());
              }
              catch (Exception localException)
              {
                // A bad URL or loader error is logged and the icon is left as it is.
                ExceptionLogger.log(localException);
              }
            }
          }
          TextView localTextView = (TextView)paramView.findViewById(R.id.card_header_title);
          if (localTextView != null)
          {
            localTextView.setText(this.A);
            if (ForumStatisticsFragment.this.context.appConfig.theme.PrimaryBgColor.equals("DARK")) {
              localTextView.setTextColor(ForumStatisticsFragment.this.context.getResources().getColor(R.color.theme_dark_title));
            } else {
              localTextView.setTextColor(ForumStatisticsFragment.this.context.getResources().getColor(R.color.theme_light_title));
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
      
      public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 paramCard)
      {
        super(paramCard);
        a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2()
        {
          @Override
          public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 paramAnonymousItem)
          {
            StatisticsRow localStatisticsRow = (StatisticsRow)paramAnonymousItem;
            // Duration 1 is LENGTH_LONG. The toast shows the value untruncated.
            Toast.makeText(ForumStatisticsFragment.this.context, localStatisticsRow.value, 1).show();
          }
        });
      }
    }
  }
  
  final class HideProgressListener
    implements Animation.AnimationListener
  {
    private ProgressBar progressBar;
    
    public HideProgressListener(ProgressBar paramProgressBar)
    {
      this.progressBar = paramProgressBar;
    }
    
    @Override
    public final void onAnimationEnd(Animation paramAnimation)
    {
      this.progressBar.setVisibility(8);
    }
    
    @Override
    public final void onAnimationRepeat(Animation paramAnimation) {}
    
    @Override
    public final void onAnimationStart(Animation paramAnimation) {}
  }
  
  private final class LoadStatisticsTask
    extends BackgroundTask
  {
    private LoadStatisticsTask() {}
    
    @Override
    protected final void onPostExecute(Object paramObject)
    {
      ForumDataStore.Result localResult = (ForumDataStore.Result)paramObject;
      // The task can finish after the fragment is detached. getString and the views below need it
      // attached, so the result is dropped in that case.
      if (ForumStatisticsFragment.this.isAdded())
      {
        if ((localResult != null) && (localResult.success) && (localResult.data != null))
        {
          // This uses the default locale, so 1234567 becomes "1,234,567" under an English locale.
          DecimalFormat localDecimalFormat = new DecimalFormat();
          ArrayList localArrayList = new ArrayList();
          // Each figure becomes a row only when it is non-null, always in this order: threads,
          // posts, members, active members, online, guests. A missing figure leaves no row rather
          // than a blank one.
          if (((ForumStatistics)localResult.data).totalThreads != null)
          {
            StatisticItem localItem6 = new StatisticItem();
            localItem6.label = ForumStatisticsFragment.this.getString(R.string.total_threads);
            localItem6.value = localDecimalFormat.format(((ForumStatistics)localResult.data).totalThreads);
            localArrayList.add(localItem6);
          }
          if (((ForumStatistics)localResult.data).totalPosts != null)
          {
            StatisticItem localItem5 = new StatisticItem();
            localItem5.label = ForumStatisticsFragment.this.getString(R.string.total_posts);
            localItem5.value = localDecimalFormat.format(((ForumStatistics)localResult.data).totalPosts);
            localArrayList.add(localItem5);
          }
          if (((ForumStatistics)localResult.data).totalMembers != null)
          {
            StatisticItem localItem4 = new StatisticItem();
            localItem4.label = ForumStatisticsFragment.this.getString(R.string.total_members);
            localItem4.value = localDecimalFormat.format(((ForumStatistics)localResult.data).totalMembers);
            localArrayList.add(localItem4);
          }
          if (((ForumStatistics)localResult.data).activeMembers != null)
          {
            StatisticItem localItem3 = new StatisticItem();
            localItem3.label = ForumStatisticsFragment.this.getString(R.string.active_members);
            localItem3.value = localDecimalFormat.format(((ForumStatistics)localResult.data).activeMembers);
            localArrayList.add(localItem3);
          }
          if (((ForumStatistics)localResult.data).totalOnline != null)
          {
            StatisticItem localItem2 = new StatisticItem();
            localItem2.label = ForumStatisticsFragment.this.getString(R.string.total_online);
            localItem2.value = localDecimalFormat.format(((ForumStatistics)localResult.data).totalOnline);
            localArrayList.add(localItem2);
          }
          if (((ForumStatistics)localResult.data).guestOnline != null)
          {
            StatisticItem localItem1 = new StatisticItem();
            localItem1.label = ForumStatisticsFragment.this.getString(R.string.guest_online);
            localItem1.value = localDecimalFormat.format(((ForumStatistics)localResult.data).guestOnline);
            localArrayList.add(localItem1);
          }
          // A successful load in which every figure is null is still shown as empty.
          if (localArrayList.size() > 0)
          {
            StatisticsCard localStatisticsCard = new StatisticsCard(ForumStatisticsFragment.this.context);
            // statistics must be set before w(), because building the rows reads this list.
            localStatisticsCard.statistics = localArrayList;
            localStatisticsCard.w();
            // setCard is used only while no card is attached; later loads pass the new card to a()
            // instead.
            if (ForumStatisticsFragment.this.cardView.getCard() == null) {
              ForumStatisticsFragment.this.cardView.setCard(localStatisticsCard);
            } else {
              ForumStatisticsFragment.this.cardView.a(localStatisticsCard);
            }
            ForumStatisticsFragment.this.cardView.setVisibility(0);
            ForumStatisticsFragment.this.emptyView.setVisibility(8);
          }
          else
          {
            ForumStatisticsFragment.this.cardView.setVisibility(8);
            ForumStatisticsFragment.this.emptyView.setVisibility(0);
          }
        }
        else
        {
          ForumStatisticsFragment.this.cardView.setVisibility(8);
          ForumStatisticsFragment.this.emptyView.setVisibility(0);
          // A failure with a null or empty message only shows the empty view.
          if ((localResult != null) && (localResult.message != null) && (localResult.message.length() > 0)) {
            Toast.makeText(ForumStatisticsFragment.this.getActivity(), localResult.message, 1).show();
          }
        }
        // fade out the progress bar
        try
        {
          // getView is null once the fragment's view is destroyed, and the fade is skipped then.
          if (ForumStatisticsFragment.this.getView() != null)
          {
            ProgressBar localProgressBar = (ProgressBar)ForumStatisticsFragment.this.getView().findViewById(R.id.progress);
            Animation localAnimation = AnimationUtils.loadAnimation(ForumStatisticsFragment.this.getActivity(), R.anim.fade_out_fast);
            // A view animation without fill-after reverts when it ends, so the listener sets the
            // bar to GONE to keep it hidden after the fade.
            localAnimation.setAnimationListener(new HideProgressListener(localProgressBar));
            localProgressBar.startAnimation(localAnimation);
          }
        }
        catch (Exception localException)
        {
          ExceptionLogger.log(localException);
        }
      }
    }
    
    @Override
    protected final Object doInBackground()
    {
      ForumDataStore.Result localResult = null;
      try
      {
        // The client is created lazily, on the background thread, the first time statistics are
        // loaded for this module.
        if (ForumStatisticsFragment.this.module.client == null) {
          ForumStatisticsFragment.this.context.forumDataStore.createClient(ForumStatisticsFragment.this.moduleId);
        }
        localResult = ForumStatisticsFragment.this.context.forumDataStore.getStatistics(ForumStatisticsFragment.this.moduleId);
        return localResult;
      }
      catch (Exception localException)
      {
        // Any failure yields a null result, which onPostExecute shows as the empty view with no
        // toast.
        ExceptionLogger.log(localException);
      }
      return null;
    }
    
    @Override
    protected final void onCancelled() {}
    
    @Override
    protected final void onPreExecute()
    {
      // getView can be null here. The exception is logged and the load still runs.
      try
      {
        ((ProgressBar)ForumStatisticsFragment.this.getView().findViewById(R.id.progress)).setVisibility(0);
        return;
      }
      catch (Exception localException)
      {
        ExceptionLogger.log(localException);
      }
    }
  }
}
