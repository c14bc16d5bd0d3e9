/*
 * Presents emoji-art categories as pages. Each tab name from a string array selects a raw XML
 * resource of Post entries, which is parsed into title and message pairs and shown in a two-column
 * staggered grid. Tapping a message commits its text through the service's input logic. Setup is
 * lazy: checkInit inflates and wires the tabs and pager once, and shows a notice only while the
 * "isFirstOpen" preference is still true. Each page parses its XML again every time the pager
 * creates it. The view measures itself to the keyboard height plus the suggestion strip.
 */
package com.ek.emojikeyboard.ui;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.AnalyticsAgent;
import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.giphy.PalettesTopMenuItemClickCallback;
import com.ek.emojikeyboard.keyboard.KeyboardActionListener;
import com.ek.emojikeyboard.keyboard.emoji.EmojiDimensions;
import com.ek.emojikeyboard.keyboard.internal.KeyLabelNames;
import com.ek.emojikeyboard.keyboard.internal.KeyVisualAttributes;
import com.ek.emojikeyboard.model.EmojiArtPost;
import com.ek.emojikeyboard.tablayout.SlidingTabViewPagerLayout;
import com.ek.emojikeyboard.utils.DisplayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class EmojiArtPalettesView
  extends LinearLayout
  implements ViewPager.OnPageChangeListener, PalettesTopMenuItemClickCallback, Initializer, PalettesHost
{
  /**
   * Number of columns in each page's staggered grid.
   */
  private final int columnCount = 2;
  private SlidingTabViewPagerLayout tabLayout;
  private boolean loaded = false;
  /**
   * Written by loadPosts; each parse that reaches its start assigns a new list, and each list
   * adapter keeps the list it was built with.
   */
  private ArrayList<EmojiArtPost> posts;
  private PagerAdapter pagerAdapter;
  private final EmojiDimensions paletteDimens;
  private LatinIME latinIme;
  private boolean initialized;
  private ViewPager viewPager;
  private String[] artNames;

  public EmojiArtPalettesView(Context context)
  {
    this(context, null);
  }

  public EmojiArtPalettesView(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    Resources resources = getResources();

    this.paletteDimens = new EmojiDimensions(resources);
    // Stays false until checkInit builds the layout.
    this.initialized = false;
  }

  @Override
  public void checkInit(Context context)
  {
    // Stops repeat calls from inflating the layout and adding a second pager.
    if (this.initialized) {
      return;
    }

    this.artNames = getResources().getStringArray(R.array.emoji_art_names);
    View rootView = LayoutInflater.from(getContext()).inflate(R.layout.palettes_inner_pager_view, this);
    this.tabLayout = ((SlidingTabViewPagerLayout)rootView.findViewById(R.id.tab_view));
    this.tabLayout.setMenuItemClickCallback(this);
    this.viewPager = ((ViewPager)rootView.findViewById(R.id.view_pager));
    // One page per art name, in the same order as the tab titles.
    this.pagerAdapter = new EmojiArtPagerAdapter(this.artNames.length);
    this.viewPager.setAdapter(this.pagerAdapter);
    this.viewPager.setOnPageChangeListener(this);
    this.tabLayout.setViewPager(this.viewPager, this.artNames);
    this.initialized = true;
    // "isFirstOpen" defaults to true; it is written false with commit, a synchronous write, so the
    // notice is not shown again while that preference is kept.
    if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isFirstOpen", true))
    {
      Toast.makeText(context, "The Emoji Art may look different, depending on device.", Toast.LENGTH_LONG).show();
      PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isFirstOpen", false).commit();
    }

  }

  @Override
  public void startPalettes(String initialSearchQuery, String tabToShow, KeyVisualAttributes keyVisualAttributes, KeyLabelNames keyLabelNames, int minHeight)
  {
  }

  @Override
  public void stopPalettes()
  {
  }

  @Override
  public void setKeyboardActionListener(KeyboardActionListener listener)
  {
  }

  @Override
  public void setHardwareAcceleratedDrawingEnabled(boolean enabled)
  {
  }

  @Override
  public void setLatinIme(LatinIME latinIme)
  {
    this.latinIme = latinIme;
  }

  @Override
  public void onTopMenuItemClick(int position)
  {
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    Resources resources = getContext().getResources();
    // Ignores the size measured by super: the width is the keyboard width plus horizontal padding.
    int widthPixels = DisplayUtils.getKeyboardWidth(resources) + getPaddingLeft() + getPaddingRight();
    int keyboardHeight = DisplayUtils.getKeyboardHeight(resources, null);
    int contentHeight = keyboardHeight + resources.getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
    // For example, a keyboard height of 800, a strip of 120, no padding and a height offset of 40
    // give a measured height of 880.
    int measuredHeight = contentHeight + (getPaddingTop() + getPaddingBottom()) - this.paletteDimens.getHeightOffset();
    setMeasuredDimension(widthPixels, measuredHeight);
  }

  @Override
  public void onPageScrollStateChanged(int state)
  {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
  }

  @Override
  public void onPageSelected(int position)
  {
    // Logs the selected page's art name; position indexes artNames in tab order.
    AnalyticsAgent.onEvent(getContext(), "main_predict_select_emojiart_para", this.artNames[position]);
  }

  private class EmojiArtPagerAdapter extends PagerAdapter {
    private  int count;

    public EmojiArtPagerAdapter(int count)
    {
      this.count = count;
    }

    @Override
    public int getCount() {
      return this.count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
      // instantiateItem returns the page view itself, so the view is its own key.
      return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
      return EmojiArtPalettesView.this.artNames[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int index)
    {
      // Inflated without a parent; it is added to the container only when its category has at
      // least one post.
      View paletteView = LayoutInflater.from(container.getContext()).inflate(R.layout.gif_recycler_view, null, false);

      if (index < EmojiArtPalettesView.this.artNames.length)
      {
        EmojiArtPalettesView.this.posts = loadPosts(EmojiArtPalettesView.this.artNames[index]);
        if ((EmojiArtPalettesView.this.posts != null) && (EmojiArtPalettesView.this.posts.size() > 0))
        {
          RecyclerView recyclerView = (RecyclerView)paletteView.findViewById(R.id.recycler_view);
          StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
          recyclerView.setLayoutManager(layoutManager);
          recyclerView.setAdapter(new EmojiArtListAdapter(EmojiArtPalettesView.this.posts));
          container.addView(paletteView);
        }
      }

      return paletteView;
    }

    /**
     * Maps each of the eight known names to its raw resource. A "Post" start tag begins a new
     * post, and "title" and "message" tags inside it fill it; a "Post" end tag adds it to the
     * list. For example, <Post><title>A</title><message>B</message></Post> gives one post with
     * title A and message B. Exceptions are printed, and whatever list the field holds is
     * returned.
     */
    private ArrayList<EmojiArtPost> loadPosts(String xmlFileName)
    {
      InputStream inputStream = null;
      try
      {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();

        if (xmlFileName.equals("fun"))
        {
          inputStream = EmojiArtPalettesView.this.getResources().openRawResource(R.raw.fun);
        }
        else if (xmlFileName.equals("messages"))
        {
          inputStream = EmojiArtPalettesView.this.getResources().openRawResource(R.raw.messages);
        }
        else if (xmlFileName.equals("holidays"))
        {
          inputStream = EmojiArtPalettesView.this.getResources().openRawResource(R.raw.holidays);
        }
        else if (xmlFileName.equals("food"))
        {
          inputStream = EmojiArtPalettesView.this.getResources().openRawResource(R.raw.food);
        }
        else if (xmlFileName.equals("moods"))
        {
          inputStream = EmojiArtPalettesView.this.getResources().openRawResource(R.raw.moods);
        }
        else if (xmlFileName.equals("sport"))
        {
          inputStream = EmojiArtPalettesView.this.getResources().openRawResource(R.raw.sport);
        }
        else if (xmlFileName.equals("movies"))
        {
          inputStream = EmojiArtPalettesView.this.getResources().openRawResource(R.raw.movies);
        }
        else if (xmlFileName.equals("music"))
        {
          inputStream = EmojiArtPalettesView.this.getResources().openRawResource(R.raw.music);
        }

        xmlPullParser.setInput(inputStream, null);

        EmojiArtPost post = null;

        for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next())
        {
          switch (eventType)
          {
            case XmlPullParser.START_DOCUMENT:
              // The first event after setInput is START_DOCUMENT, so every parse begins with a
              // fresh list.
              EmojiArtPalettesView.this.posts = new ArrayList<>();
              break;
            case XmlPullParser.START_TAG:
              String tagName = xmlPullParser.getName();

              if (tagName.equals("Post"))
                post = new EmojiArtPost();
              else if (post != null)
                if (tagName.equals("title"))
                {
                  // nextText reads the element's text and stops at its end tag, so the loop's
                  // next() continues after it.
                  post.setTitle(xmlPullParser.nextText());
                }
                else if (tagName.equals("message"))
                {
                  post.setMessage(xmlPullParser.nextText());
                }
              break;
            case XmlPullParser.END_TAG:
              // A Post end tag with no open post is ignored.
              if ((xmlPullParser.getName().equals("Post")) && (post != null)) {
                EmojiArtPalettesView.this.posts.add(post);
                post = null;
              }
              break;
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        // The stream is closed whether or not parsing succeeded; a failure while closing is
        // ignored.
        try
        {
          if (inputStream != null)
            inputStream.close();
        }
        catch (IOException e)
        {
        }
      }

      // Returns the shared field rather than a local list.
      return EmojiArtPalettesView.this.posts;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
      container.removeView((View)object);
    }

    private class EmojiArtListAdapter extends RecyclerView.Adapter
    {
      private final ArrayList<EmojiArtPost> posts;

      private EmojiArtListAdapter(ArrayList<EmojiArtPost> posts)
      {
        this.posts = posts;
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(EmojiArtPalettesView.this.getContext()).inflate(R.layout.emojiart_item, parent, false);

        return new EmojiArtViewHolder(itemView);
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmojiArtPost post = this.posts.get(position);

        TextView tvTitle = (TextView)holder.itemView.findViewById(R.id.emojiart_title);
        TextView tvMessage = (TextView)holder.itemView.findViewById(R.id.emojiart_message);
        // The title is trimmed, but the message is shown exactly as parsed, whitespace included.
        tvTitle.setText(post.getTitle().trim());
        tvMessage.setText(post.getMessage());
      }

      @Override
      public int getItemCount()
      {
        return this.posts.size();
      }
    }

    private class EmojiArtViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener
    {
      public EmojiArtViewHolder(View itemView)
      {
        super(itemView);

        TextView tvEmojiArtTitle = (TextView)itemView.findViewById(R.id.emojiart_title);
        TextView tvEmojiArtMessage = (TextView)itemView.findViewById(R.id.emojiart_message);

        // Only the message view gets a click listener, so tapping the title commits nothing.
        tvEmojiArtMessage.setOnClickListener(this);
      }

      @Override
      public void onClick(View view)
      {
        // Commits the tapped message's full text only when the view is a TextView and the service
        // has been set.
        if (((view instanceof TextView)) && (EmojiArtPalettesView.this.latinIme != null))
        {
          CharSequence message = ((TextView)view).getText();
          EmojiArtPalettesView.this.latinIme.getInputLogic().commitText(message, 1);

          AnalyticsAgent.onEvent(EmojiArtPalettesView.this.getContext(), "smiley_emojiart_select");
        }
      }
    }
  }
}
