/*
 * Builds a two-column grid whose adapter positions index fontItems directly: position 0 is a
 * full-width header, then come local fonts and fonts from the online name list. initState fills
 * fontItems and the installed map through loadFontList, and setupViews then sizes the adapter from
 * that list, so the two must run in that order. A pull to refresh posts a delayed message that
 * starts a FontManager scan and redraws when results arrive. A finished download or a completed
 * scan sets needsReload, so the next loadFontList rebuilds the list instead of reusing it.
 * Applying a font stores its data string and sets the application's font-changed flag.
 */
package com.ek.emojikeyboard.font;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ek.emojikeyboard.ImeApplication;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.settings.BaseAppCompatActivity;
import com.ek.emojikeyboard.ui.PullToRefresh.PullToRefreshAdapter;
import com.ek.emojikeyboard.ui.PullToRefresh.library.PullToRefreshRecyclerView;
import com.ek.emojikeyboard.utils.CircleProgress;
import com.ek.emojikeyboard.utils.ViewUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;

/**
 * Lists local and online fonts and lets the user download and apply them.
 */
public class FontSettingActivity extends BaseAppCompatActivity {

    /**
     * Holds the data string of the applied font. Rows compare it with FontInfo.toDataString to
     * decide which one shows the check mark, and applying a font replaces it.
     */
    private String selectedFont;
    /**
     * These are the view types getItemViewType returns. createItemViewHolder inflates one layout
     * per type and gives any other type an empty View.
     */
    private final int defaultViewType=0;
    private final int headerViewType=1;
    private final int localViewType=2;
    private final int onlineViewType=3;

    private final int statusNormal=0;
    private final int statusSelected=1;

    /**
     * Delay in milliseconds between applying a font and toggling the soft keyboard.
     */
    private  final int keyboardPopDelayMillis=300;

    /**
     * Column count of the grid. The span lookup gives the header both columns and every other row
     * one.
     */
    private final int gridSpan=2;

    private FontListAdapter fontAdapter;

    private ArrayList<FontInfo> fontItems;

    private PullToRefreshRecyclerView fontListView;
    /**
     * Maps a font label to its download percent, from 0 to 100. An entry exists from the moment a
     * download is confirmed until it succeeds or fails.
     */
    private HashMap<String, Integer> downloadProgress;
    /**
     * Holds only the most recent download request, which is the one onDestroy cancels.
     */
    private RequestCall downloadCall;
    /**
     * When true, loadFontList rebuilds even if fontItems already has items.
     */
    private boolean needsReload=false;
    /**
     * Equals the number of entries in the installed map. Online rows are positions 2 to
     * onlineFontCount+1.
     */
    private int onlineFontCount;

    private FontManager fontManager;

    /**
     * Records, for each name in font_online_array, whether a file with that name plus .ttf is in
     * ViewUtils.FONT_DIR.
     */
    private HashMap<String, Boolean> installedFontMap;

    private final String iconPrefix="ic_font_";

    /**
     * Base URL for downloads, read from a system property with a fallback. The label plus .ttf is
     * appended to it.
     */
    private final String fontBaseUrl=System.getProperty("ek.font.url", "http://203.0.113.10/emojikeyboard/font/");
    private EditText inputEditText;


    private PopupWindow applyPopup;

    private InputMethodManager inputMethodManager;
    /**
     * Number shown in the header text, taken from the key of the map entry that
     * FontManager.buildFontMap returns.
     */
    private int appFontCount;

    /**
     * Message 0 arrives one second after a pull to refresh and starts a FontManager scan. The
     * scan's callback handler acts only on arg1 value 3, the scan result.
     */
    Handler uiHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // 扫描字体
                fontManager.startScan(FontSettingActivity.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        FontManager.ScanTask st = (FontManager.ScanTask) msg.obj;
                        switch (msg.arg1) {

                            case 3://扫描结果返回
                                // A scan reported as done forces a rebuild. Otherwise refreshFonts
                                // reuses the cached list unless it is empty.
                                if (st.done) {
                                    // 重新加载字体
                                    markReloadNeeded();
                                }
                                // 设置刷新标题
                                fontAdapter.setTitle(null);
                                // The title was cleared just above, so the header falls back to
                                // the formatted font count when rows are redrawn.
                                refreshFonts();
                                break;
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_more_font_layout);
        setActionBarTitle(getString(R.string.font));
        // initState must come first, because setupViews reads fontItems.size() for the adapter's
        // item count.
        initState();
        setupViews();
    }

    private void initState(){

        fontManager=FontManager.getInstance();
        //获取当前选中的字体
        selectedFont=ViewUtils.getCurrentFont(this);

        //加载字体列表
        loadFontList();
        // Cleared after the first load, so later refreshes reuse the list until a download or a
        // scan sets the flag again.
        needsReload=false;
    }

    private void loadFontList(){

        // Keeps the cached list unless a reload was requested or the list is null or empty.
        if(!needsReload){
            if(fontItems!=null&&!fontItems.isEmpty()){
                return;
            }
        }

        FontManager manager=FontManager.getInstance();

        // The old list is cleared in place before the field is replaced, because the adapter reads
        // fontItems each time it binds.
        if(fontItems!=null){
            fontItems.clear();
        }
        if(installedFontMap!=null){
            installedFontMap.clear();
        }

        // The installed map is rebuilt on every reload, so a font that has just finished
        // downloading now counts as installed.
        installedFontMap=this.buildInstalledFontMap();

        onlineFontCount=installedFontMap!=null?installedFontMap.size():0;


        HashMap<Integer,ArrayList<FontInfo>> fontMap=manager.buildFontMap(this,installedFontMap);

        // Only the first entry of the returned map is used: its key becomes the header count and
        // its value the whole row list. If the map is null or empty, fontItems stays as the
        // cleared list, or stays null on the first load.
        if (fontMap != null && fontMap.size() != 0) {
            Iterator<Map.Entry<Integer,ArrayList<FontInfo>>> iterator = fontMap.entrySet().iterator();
            if(iterator.hasNext()){
                Map.Entry<Integer,ArrayList<FontInfo>> m=iterator.next();
                appFontCount=m.getKey();
                fontItems=m.getValue();
            }
        }
    }

    /**
     * Compares every name in font_online_array with the folder's file names after removing ".ttf".
     * For example, "Comic.ttf" matches "Comic", but "comic.ttf" does not, because equals is
     * case-sensitive. If the folder does not exist, every name maps to false.
     */
    private HashMap<String, Boolean> buildInstalledFontMap(){

        HashMap<String, Boolean> map=new HashMap<String, Boolean>();

        String[] fonts=this.getResources().getStringArray(R.array.font_online_array);

        File folder=new File(ViewUtils.FONT_DIR);
        boolean installed;
        if (folder.exists()) {
            String[] localFonts=folder.list();

            for (String fontName:fonts){
                installed=false;
                for (String localFontName:localFonts) {
                    //包含.ttf，去除.ttf字符串
                    if(localFontName.contains(".ttf")){
                        localFontName=localFontName.replace(".ttf","");
                    }

                    //fontName is localFontName
                    if(fontName.equals(localFontName)){
                        // The inner loop keeps going after a match, but installed can only change
                        // from false to true.
                        installed=true;
                    }
                }
                map.put(fontName,installed);
            }
        }else{
            for (String fontName:fonts) {
                map.put(fontName,false);
            }
        }
       return  map;
    }
    /**
     * Sets up the grid, its spacing, the refresh and scroll listeners and the adapter. It assumes
     * fontItems is already non-null.
     */
    private void setupViews(){

        fontListView = (PullToRefreshRecyclerView) findViewById(R.id.ptrrv);
        fontListView.setSwipeEnable(true);

        GridLayoutManager mLayoutManager = new GridLayoutManager(this, gridSpan);

        // Pixel spacing that SpaceItemDecoration applies to every row except the header.
        final int spacing=getResources().getDimensionPixelSize(R.dimen.font_recycle_view_item_padding);
        fontListView.getRecyclerView().addItemDecoration(new SpaceItemDecoration(spacing));

        // The header at position 0 spans both columns of the grid, and every other row takes one,
        // so fonts appear two per line.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        fontListView.setLayoutManager(mLayoutManager);

        //刷新
        fontListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh only posts message 0, delayed by 1000 ms. The scan itself starts in
                // uiHandler.
                uiHandler.sendEmptyMessageDelayed(0, 1000);
            }
        });

        fontListView.addOnScrollListener(new PullToRefreshRecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll state change hides the keyboard that may have been toggled against
                // the hidden edit text.
                if (inputEditText != null) {
                    inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScroll(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        fontAdapter=new FontListAdapter(this);

        int fontCount = getFontCount();
        // The item count is the full list size, including slot 0, which belongs to the header.
        fontAdapter.setItemCount(fontCount);
        fontListView.setAdapter(fontAdapter);

        // Load-more stays off. refreshFonts turns it off again after every refresh.
        fontListView.setLoadMoreEnabled(false, false);
        ((SimpleItemAnimator) fontListView.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);

        // Fetched once here. It is used to hide or toggle the keyboard against inputEditText.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputEditText = (EditText) findViewById(R.id.edit_text);
    }


    /**
     * Requires fontItems to be non-null.
     */
    private int getFontCount(){
        return fontItems.size();
    }

    /**
     * Calls loadFontList, which rebuilds only when needed, then resets the adapter count, redraws
     * every row and calls refreshComplete on the list view.
     */
    private void refreshFonts() {
        loadFontList();
        if(fontItems!=null){
            int fontCount = getFontCount();
            fontAdapter.setItemCount(fontCount < 0 ? 0 : fontCount);
        }
        fontAdapter.notifyDataSetChanged();
        fontListView.refreshComplete();
        fontListView.setLoadMoreEnabled(false, false);

    }

    /**
     * 本地字体
     */
    private boolean isLocalFont(int position){
        // With onlineFontCount 3, position 1 is local, positions 2 to 4 are online, and positions
        // 5 up to the item count are local. Position 0, the header, is neither.
        return position == 1||(position > 0&&position>onlineFontCount+1&&position<=getFontCount());
    }

    /**
     * 网络字体
     */
    private boolean isOnlineFont(int position){
        // Online rows run from position 2 to onlineFontCount+1, so with onlineFontCount 0 no
        // position qualifies.
        return position>0&&position!=1&&position<=onlineFontCount+1;
    }

    /**
     * 下载字体
     */
    private void downloadFont(final String name,final int position){

        // An empty name starts no request.
        if(TextUtils.isEmpty(name)){
            return;
        }

        // The same name.ttf is both appended to the URL and used as the saved file name in
        // ViewUtils.FONT_DIR, which is what buildInstalledFontMap later matches.
        String localName=name+".ttf";
        downloadCall=OkHttpUtils
                .get()
                .url(fontBaseUrl+localName)
                .build();

        downloadCall.execute(new FileCallBack(ViewUtils.FONT_DIR, localName) {
            @Override
            public void onResponse(File response, int id) {
                onFileDownloaded(response, id);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // Turns the reported fraction into a percent, so 0.42 becomes 42, then rebinds the
                // row at position so its circle redraws.
                setDownloadProgress(name, (int) (progress * 100));
                fontAdapter.notifyItemChanged(position);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                // Removing the entry hides the circle on the next bind. Nothing retries the
                // download.
                removeDownloadProgress(name);
                fontAdapter.notifyItemChanged(position);
            }

            // The reload flag makes refreshFonts rebuild the installed map, so this row changes
            // from the download icon to an installed font.
            public void onFileDownloaded(File file, int id) {
                removeDownloadProgress(name);
                needsReload = true;
                refreshFonts();
            }

        });
    }

    private void  removeDownloadProgress(String fontName){

        // Does nothing if no download has created the map yet.
        if(downloadProgress!=null){
            downloadProgress.remove(fontName);
        }
    }

    private void stopFontScan() {

        if (fontManager != null) {
            fontManager.stop();
        }
    }


    public void markReloadNeeded() {
        needsReload = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any running scan when the activity pauses.
        stopFontScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(downloadProgress!=null){
            downloadProgress.clear();
        }
        if(fontItems!=null){
            fontItems.clear();
        }
        if(downloadCall!=null){
            downloadCall.cancel();
        }
        // Drops a pending refresh message, so no scan starts after the activity is destroyed.
        uiHandler.removeCallbacksAndMessages(null);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, FontSettingActivity.class);
        // Android requires NEW_TASK when starting an activity from a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooses each row's type from its position alone, through isHeaderPosition, isLocalFont and
     * isOnlineFont. Its item count is set from outside through setItemCount.
     */
    private class FontListAdapter extends PullToRefreshAdapter {
        /**
         * Overrides the header text. When it is empty, the header shows the font_refresh format
         * filled with appFontCount.
         */
        private String title;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createItemViewHolder(parent, viewType);
        }

        public void setTitle(String title) {
            this.title = title;
        }


        public FontListAdapter(Context context){
            super(context);
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View ret;
            if (viewType == headerViewType) {
                ret = inflater.inflate(R.layout.load_more_font_header, null);
            }else if(viewType == localViewType ){
                ret = inflater.inflate(R.layout.load_more_font_item_local, null);
            }else if(viewType == onlineViewType ){
                ret = inflater.inflate(R.layout.load_more_font_item_online, null);
            } else {
                // A position that falls in no range gets an empty View.
                ret = new View(FontSettingActivity.this);
            }
            return new ItemViewHolder(ret);
        }

        /**
         * Fills one row according to its type, then attaches a click listener that captures this
         * position, and sets the title only if one was found.
         */
        public void bindItemViewHolder(ItemViewHolder holder, final int position) {
            View v = holder.itemView;
            TextView titleTv = (TextView) v.findViewById(R.id.title_tv);
            String titleStr = "";

            // Positions past the end of the list return before anything is set, including the
            // click listener.
            if (position >= fontItems.size()) {
                return;
            }
            if (isHeaderPosition(position)) {
                if (fontItems == null) {
                    titleStr = "";
                } else {
                    if (TextUtils.isEmpty(title)) {
                        // For example, with appFontCount 12, the font_refresh format string is
                        // filled with 12.
                        titleStr = String.format(getString(R.string.font_refresh), appFontCount);
                    } else {
                        titleStr = title;
                    }
                }
            } else if (isLocalFont(position)){
                FontInfo info = fontItems.get(position);
                if (info != null) {
                    // The same data string both loads the preview typeface and identifies the row
                    // against selectedFont.
                    String data = info.toDataString();
                    if (data == null) {
                        return;
                    }

                    Typeface tf = FontManager.loadTypefaceFromConfig(FontSettingActivity.this,data);

                    if (tf != null) {
                        TextView tv=(TextView)v.findViewById(R.id.preview_tv);
                        tv.setTypeface(tf);
                    }

                    TextView fromTv=(TextView)v.findViewById(R.id.from_tv);
                    titleStr=info.getLabel();
                    String brand=info.getBrand();
                    // Brand "KK" is shown as the english_ime_name string, and any other brand is
                    // shown as it is.
                    if(brand.equals("KK")){
                        fromTv.setText(getString(R.string.english_ime_name));
                    }else{
                        fromTv.setText(brand);
                    }

                    // The check mark is visible only when this row's data string equals
                    // selectedFont, and invisible otherwise.
                    ImageView img = (ImageView) v.findViewById(R.id.status_img);
                    img.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_btn_status_on_larger));

                    if (!isLocalFont(position)) {
                        img.setVisibility(View.VISIBLE);

                    } else if (!TextUtils.isEmpty(selectedFont)
                            && data.equals(selectedFont)) {
                        img.setVisibility(View.VISIBLE);

                    } else {
                        img.setVisibility(View.INVISIBLE);
                    }
                }
            }else if (isOnlineFont(position)){
                FontInfo info = fontItems.get(position);
                if (info != null) {
                    titleStr=info.getLabel();
                }

                // The preview drawable is looked up by name, so label "Comic" looks up
                // ic_font_comic. getIdentifier returns 0 when there is none, which leaves the
                // image unchanged.
                int iconResID=getResources().getIdentifier(iconPrefix+titleStr.toLowerCase(),"drawable",getPackageName());

                //预览图片
                ImageView previewView=(ImageView) v.findViewById(R.id.preview_img);
                if(iconResID>0){
                    Drawable drawable=getResources().getDrawable(iconResID);
                    if(drawable!=null){
                        previewView.setImageDrawable(drawable);
                    }
                }

                ImageView img = (ImageView) v.findViewById(R.id.status_img);

                String data = "";
                // The map is keyed by the names in font_online_array, so this lookup needs the
                // row's label to match one of them exactly.
                boolean installed = installedFontMap.get(titleStr);
                if (installed) {
                    data = info.toDataString();
                }

                TextView fromTv=(TextView)v.findViewById(R.id.from_tv);

                // An installed row shows the check mark only when it is the selected font. A row
                // not yet installed shows the download icon and the online text.
                if(installed){
                    if (!TextUtils.isEmpty(selectedFont)
                            && !TextUtils.isEmpty(data)
                            && data.equals(selectedFont)) {
                        img.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ic_btn_status_on_larger));
                    }else{
                        img.setImageDrawable(null);
                    }

                    String brand=info.getBrand();
                    if(!TextUtils.isEmpty(brand)){
                        if(brand.equals("KK")){
                            fromTv.setText(getString(R.string.english_ime_name));
                        }
                    }

                }else{
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_download));
                    fromTv.setText(getString(R.string.online));
                }

                //检查本地字体是否有进度
                if(downloadProgress!=null){
                    Integer progress=downloadProgress.get(titleStr);
                    CircleProgress circleProgress=(CircleProgress)v.findViewById(R.id.circle_progress);
                    if(progress!=null){
                        circleProgress.setVisibility(View.VISIBLE);
                        circleProgress.setProgress(progress);
                    }
                    else{
                        circleProgress.setVisibility(View.GONE);
                    }
                }
            }

            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click uses the position captured when the row was bound.
                        onItemClick(v, position);
                    }
                });
            }

            // An empty title leaves the TextView's previous text in place.
            if (titleTv != null && !TextUtils.isEmpty(titleStr)) {
                titleTv.setText(titleStr);
            }
        }

        /**
         * 是否设置Header
         */
        private boolean isHeaderPosition(int position) {
            return position == 0;
        }


        /**
         * Uses the same position ranges as binding, so a row's layout changes whenever
         * onlineFontCount changes.
         */
        @Override
        public int getItemViewType(int position) {
            int ret = defaultViewType;
            if (isHeaderPosition(position)) {
                ret = headerViewType;
            }else if(isLocalFont(position)){
                ret=localViewType;
            }else if(isOnlineFont(position)){
                ret=onlineViewType;
            }
            return ret;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            public ItemViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Hides the keyboard and ignores the header. Local rows and installed online rows open the
         * apply popup, and an online row that is not installed asks to download.
         */
        private void onItemClick(View view, final int position) {

            if (inputEditText != null) {
                inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            if ((fontItems == null)
                    || position == 0) {
                //标头不需要处理
                return;
            }

            //获取item数据
            final FontInfo fontInfo = fontItems.get(position);
            if (fontInfo == null) {
                return;
            }

            if(isLocalFont(position)){
                showApplyPopup(FontSettingActivity.this,getWindow().getDecorView(), fontInfo);
            }else if(isOnlineFont(position)){
                // Uses the same label lookup as binding.
                boolean installed=installedFontMap.get(fontInfo.getLabel());

                if(installed){
                    showApplyPopup(FontSettingActivity.this,getWindow().getDecorView(), fontInfo);
                }else{
                    showDownloadDialog(view,fontInfo,position);
                }
            }
        }
    }

    /**
     * 显示下载弹框
     */
    private void showDownloadDialog(final View itemView, final FontInfo fontInfo, final int position) {
        // Builds a cancelable dialog from tip_dialog_view. Cancel only dismisses it, and OK may
        // start the download.
        Activity activity = this;
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(true);

            View view = View.inflate(activity, R.layout.tip_dialog_view, null);
            TextView tv_dialog_message = (TextView) view.findViewById(R.id.message);
            tv_dialog_message.setText(getString(R.string.download_font_tip));
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            Button cancelButton = (Button) view.findViewById(R.id.cancel);
            Button okButton = (Button) view.findViewById(R.id.ok);

            if (cancelButton != null) {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            final Activity theActivity = activity;
            if (okButton != null) {
                okButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The do/while(false) lets each failed check break out to the single
                        // dismiss call below.
                        do {
                            if ((fontInfo == null) || (position <= 0)) {
                                break;
                            }
                            //如果没有网络
                            if (ViewUtils.isNetworkUnavailable(theActivity)) {
                                if (theActivity != null) {
                                    Toast.makeText(theActivity,
                                            theActivity.getString(R.string.no_network),
                                            Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }

                            if (theActivity != null) {
                                // Shows the circle at 0 on the tapped view at once. The map entry
                                // set next keeps it shown when the row is rebound.
                                if (isOnlineFont(position) && itemView != null) {
                                    CircleProgress progressBar=(CircleProgress)itemView.findViewById(R.id.circle_progress);
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        progressBar.setProgress(0);
                                    }
                                }

                                String fontName=fontInfo.getLabel();
                                // The entry is keyed by label, the same key that binding and
                                // downloadFont use.
                                setDownloadProgress(fontName, 0);
                                downloadFont(fontName,position);
                            }
                        } while (false);
                        dialog.dismiss();
                    }
                });
            }
            dialog.show();
        }
    }

    /**
     * Gives every row except the header at adapter position 0 the same spacing on all four sides,
     * so neighbouring items end up twice that far apart.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.top = spacing;
                outRect.left = spacing ;
                outRect.right = spacing;
                outRect.bottom = spacing;
            }
        }
    }

    /**
     * Creates the map on first use. A repeated name overwrites its percent.
     */
    public void setDownloadProgress(String fontName,int progress){

        if(downloadProgress==null){
            downloadProgress=new HashMap<>();
        }

        downloadProgress.put(fontName,progress);
    }

    /**
     * Shows a centered popup, sized to the premium_popup_menu_width dimension and wrapping its
     * content, on the given parent. It is focusable and touchable outside.
     */
    private void showApplyPopup(Context context,View parent,final FontInfo fontInfo){
        View applyPopupView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.theme_install_dialog_view, null, false);

        int w = context.getResources().getDimensionPixelOffset(R.dimen.premium_popup_menu_width);
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        applyPopup = new PopupWindow(applyPopupView, w, h);
        applyPopup.setOutsideTouchable(true);
        applyPopup.setFocusable(true);
        applyPopup.setTouchable(true);
        applyPopup.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.translucent));
        applyPopup.setAnimationStyle(R.style.PopupAnimation);
        applyPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        
        TextView applyBtn = (TextView) applyPopupView.findViewById(R.id.apply);
        TextView uninstallBtn = (TextView) applyPopupView.findViewById(R.id.uninstall);
              
        View dividerView = applyPopupView.findViewById(R.id.divider);
        // The divider and the uninstall button are hidden, so apply is the only action offered.
        dividerView.setVisibility(View.GONE);
        uninstallBtn.setVisibility(View.GONE);
        if (applyBtn != null) {
            applyBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Stores the data string through ViewUtils and keeps selectedFont in step, so
                    // the full redraw moves the check mark to this font.
                    String info = fontInfo.toDataString();
                    if (!TextUtils.isEmpty(info)) {
                        ViewUtils.saveCurrentFont(FontSettingActivity.this,info);
                        selectedFont=info;
                        ImeApplication.setFontChanged(true);
                        fontAdapter.notifyDataSetChanged();   
             
                        if(inputEditText!=null){
                            // After keyboardPopDelayMillis, the hidden edit text is made visible
                            // and focusable only for the keyboard toggle, then hidden again.
                            inputEditText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    inputEditText.setVisibility(View.VISIBLE);
                                    inputEditText.setFocusable(true);
                                    inputMethodManager.toggleSoftInputFromWindow(inputEditText.getWindowToken(),
                                            0,
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                    inputEditText.setVisibility(View.GONE);
                                    inputEditText.setFocusable(false);
                                }
                            }, keyboardPopDelayMillis);
                        }
                    }
                    // The popup closes whether or not the data string was empty.
                    applyPopup.dismiss();
                }
            });
        }
    }

}
