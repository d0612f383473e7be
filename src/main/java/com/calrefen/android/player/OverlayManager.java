/*
 * Manages the image and timer overlays of one ad: zone overlays drawn at percentage positions over
 * the video, and control bar overlays placed in numbered slots of a control bar. initialize turns
 * the ad's image and timer lists into holders in one map keyed by id, builds the zone layout and
 * control bar, and creates a view per holder. Local images load at once, while remote ones are
 * downloaded and finished in handleMessage. Showing and hiding go through the holders' loaded,
 * shown, showRequested and hideRequested flags, so a request made before a download ends is
 * applied when it completes.
 */
package com.calrefen.android.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrefen.android.sdk.YuMeAssetType;
import com.calrefen.android.sdk.YuMeControlBarInfo;
import com.calrefen.android.sdk.YuMeException;
import com.calrefen.android.sdk.YuMeImageInfo;
import com.calrefen.android.sdk.YuMeImageRegion;
import com.calrefen.android.sdk.YuMeOverlayType;
import com.calrefen.android.sdk.YuMeTimerInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

final class OverlayManager
{
  /**
   * Images and timers share this map in insertion order. A later entry with the same id replaces
   * the earlier holder. It stays null until the first holder is added, and reset sets it back to
   * null.
   */
  private volatile Map<Integer, OverlayHolder> overlays;
  private BaseAssetPlayer assetData;
  private AdPlayer playerHost;
  private FrameLayout parentLayout;
  private RelativeLayout zoneLayout;
  private RelativeLayout timerLayout;
  private RelativeLayout extraLayout;
  private TextView timerText;
  /**
   * Set once the timer text has been placed for the current layout pass; refreshOverlays clears it
   * so the text is positioned again.
   */
  private boolean timerVisible;
  private DeviceType deviceType;
  /**
   * These two flags decide whether the zone layout and the control bar are built, and the layout
   * methods return early when the matching flag is false.
   */
  private boolean hasZoneOverlay;
  private boolean hasControlBar;
  private YuMeControlBarInfo controlBarInfo;
  private int controlBarSlots;
  private String timerLabel;
  private int timerColor;
  private int phoneTextSize;
  private int tabletTextSize;
  private int statusBarHeight;
  private int playerWidth;
  private int playerHeight;
  /**
   * Shared by all instances; showCalendarDialog clears it when no activity is available to host
   * the dialog.
   */
  static boolean calendarDialogShown = false;
  private Logger log;
  /**
   * Bundled fallback images for overlays without a URL, decoded on first use and kept across
   * reset.
   */
  private Bitmap moreInfoBitmap;
  private Bitmap timerBitmap;
  /**
   * Scratch list that findSlot refills on each call.
   */
  private ArrayList<Integer> slotPositions;
  private CalendarSyncActivity calendarDialog;
  private View.OnTouchListener touchListener;
  ControlBar controlBar;

  /**
   * Only stores its arguments and defaults; views are not created until initialize runs.
   */
  public OverlayManager(BaseAssetPlayer ad, AdPlayer player, FrameLayout parentView)
  {
    log = Logger.getInstance();
    statusBarHeight = 0;
    calendarDialog = null;
    hasZoneOverlay = false;
    hasControlBar = false;
    controlBarSlots = 0;
    timerLabel = "";
    timerColor = Color.WHITE;
    phoneTextSize = 60;
    tabletTextSize = 88;
    moreInfoBitmap = null;
    timerBitmap = null;
    slotPositions = null;
    playerWidth = 0;
    playerHeight = 0;
    controlBar = null;
    controlBarInfo = null;
    touchListener = new OverlayTouchListener();
    assetData = ad;
    playerHost = player;
    parentLayout = parentView;
  }

  /**
   * Must run before any other layout or show call, because it fills the overlay map and creates
   * the zone layout and control bar that the other methods rely on.
   */
  public void initialize()
  {
    // Without a parent layout nothing is built and the overlay map stays null, so every later call
    // returns early.
    boolean ready = parentLayout != null;

    if (!ready)
      return;

    // A control bar overlay is kept only when the ad also carries control bar info.
    controlBarInfo = assetData.adInfo != null ? assetData.adInfo.controlBarInfo : null;
    deviceType = playerHost.getDeviceType();
    statusBarHeight = AdPlayer.getStatusBarHeight();
    playerWidth = playerHost.getPlayerWidth();
    playerHeight = playerHost.getPlayerHeight();

    // Images are read first and timers second, so with a shared id the timer holder replaces the
    // image holder.
    List<YuMeImageInfo> overlayList = assetData.getImagesList();

    if (overlayList != null)
    {
      // The hasControlBar field is set only once a control bar overlay has really been accepted.
      boolean hasControlBarInfo = controlBarInfo != null;
      int len = overlayList.size();

      for (int i = 0; i < len; i++)
      {
        YuMeImageInfo image = overlayList.get(i);

        if (image == null)
          continue;

        OverlayHolder holder = null;

        if (image.eType == YuMeOverlayType.CONTROL_BAR_OVERLAY)
        {
          if (hasControlBarInfo)
          {
            holder = new OverlayHolder();
            holder.setImageInfo(image, OverlayKind.CONTROLBAR_OVERLAY);
            holder.showRequested = image.bIsVisibleAtStart;
            hasControlBar = true;

            if (image.eRegion == YuMeImageRegion.BOTTOM_LEFT)
            {
              int pos = image.positionInRegion;

              if (pos > controlBarSlots)
                controlBarSlots = pos;
            }
            else if (image.eRegion == YuMeImageRegion.TOP_LEFT)
            {
            }
          }
        }
        else if (image.eType == YuMeOverlayType.ZONE_OVERLAY)
        {
          // A zone overlay needs a positive player size to be placed, so it is logged and left out
          // of the map otherwise.
          if ((playerWidth <= 0) || (playerHeight <= 0))
          {
            log.error("Zone Overlay: '" + StringUtils.getDisplayName(image.imageURL) + "' cannot be displayed due to invalid Parent View size.");

            continue;
          }

          holder = new OverlayHolder();
          holder.setImageInfo(image, OverlayKind.ZONE_OVERLAY);
          holder.showRequested = image.bIsVisibleAtStart;
          hasZoneOverlay = true;
        }

        if (holder != null)
        {
          if (overlays == null)
            overlays = new LinkedHashMap<Integer, OverlayHolder>();

          // Registers the holder under its image id so hideOverlayById and showOverlayById can
          // find it.
          overlays.put(image.imageID, holder);
        }
      }
    }

    // Timer overlays go into the same map and can set hasControlBar and hasZoneOverlay as well.
    loadTimers();

    // The map is only created when a holder is put into it, so an empty map leads to the same path
    // as having no overlays.
    if (overlays != null && overlays.size() == 0)
    {
      overlays = null;
    }
    else
    {
      Context context = AdPlayer.getContext();

      if (context != null)
      {
        boolean zoneReady = true;

        if (hasZoneOverlay)
        {
          zoneLayout = new RelativeLayout(context);

          if (zoneLayout != null)
          {
            // Placeholders are added before the layout is attached, so the layout already holds
            // one child per zone overlay.
            addZonePlaceholders();
            parentLayout.addView(zoneLayout);
          }
          else
          {
            zoneReady = false;
          }
        }

        // The control bar is only built if the zone layout step succeeded. When
        // controlBar.initialize returns false, the parent layout is not resized here.
        if (zoneReady)
        {
          if (hasControlBar && controlBarInfo != null)
          {
            controlBar = new ControlBar(controlBarInfo);
            ready = controlBar.initialize();

            if (ready)
              updateParentLayout();
          }
          else
          {
            updateParentLayout();
          }
        }
      }

      // Runs even without a context, and returns at once when the map is null.
      layoutOverlays();
    }
  }

  /**
   * Gives the zone layout the current player size and lets the control bar recompute its own
   * layout. onParentResized calls it again after a resize.
   */
  private void updateParentLayout()
  {
    if (zoneLayout != null)
    {
      ViewGroup.LayoutParams lp = zoneLayout.getLayoutParams();

      if (lp != null)
      {
        lp.width = playerWidth;
        lp.height = playerHeight;
      }
      else
      {
        lp = new ViewGroup.LayoutParams(playerWidth, playerHeight);
      }

      zoneLayout.setLayoutParams(lp);
    }

    if (controlBar != null)
      controlBar.updateLayout();
  }

  /**
   * Creates a view for each holder. Only images already loaded from local storage are laid out
   * here, while remote images are laid out when their download finishes in handleMessage.
   */
  private void layoutOverlays()
  {
    if (overlays == null)
      return;

    ImageView view;
    Set<Entry<Integer, OverlayHolder>> entries = overlays.entrySet();

    for (Entry<Integer, OverlayHolder> entry : entries)
    {
      OverlayHolder holder = entry.getValue();

      if (holder == null)
        continue;

      OverlayData data = holder.getData();
      // This may start a download, which calls back handleMessage later.
      view = createImageView(holder, false);

      if (view != null)
      {
        if (holder != null)
        {
          holder.setImageView(view);

          // isLoaded is true here only when createImageView decoded a local or bundled bitmap.
          if (holder.isLoaded())
          {
            if (data.overlayKind == OverlayKind.ZONE_OVERLAY)
              layoutZoneOverlay(holder, holder.getWidth(), holder.getHeight());
            else if (data.overlayKind == OverlayKind.CONTROLBAR_OVERLAY)
              layoutControlBarOverlay(holder);
          }

          // An extra overlay gets a second view from the same data. It is never queued for
          // download, because it receives the main view's bitmap when that download finishes.
          if (data.hasExtraOverlay)
          {
            ImageView extraView = createImageView(holder, true);

            holder.setExtraImageView(extraView);
            layoutExtraOverlay(holder);

            // All extra views share one extra layout, which is created once and only when a
            // control bar exists.
            if (controlBar != null && extraLayout == null)
            {
              extraLayout = new RelativeLayout(AdPlayer.getContext());

              if (extraLayout != null)
                updateExtraLayout();
            }
          }
        }
      }
    }
  }

  /**
   * Returns a configured view, or null when data is missing or creation throws. GIF data gets a
   * GifImageView so it can be animated later. Local and bundled images are decoded here and mark
   * the holder loaded with the bitmap's size, while remote URLs are handed to the downloader.
   */
  private ImageView createImageView(OverlayHolder holder, boolean isExtra)
  {
    int width = 0;
    int height = 0;
    ImageView imageView = null;
    OverlayData data = holder.getData();

    if (data == null)
      return null;

    try
    {
      Bitmap bitmap = null;
      String url = data.url;
      String mimeType = data.mimeType;

      if ((mimeType != null) && mimeType.equals("image/gif"))
        imageView = new GifImageView(AdPlayer.getContext());
      else
        imageView = new ImageView(AdPlayer.getContext());

      imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      // The view id is the overlay id, which onViewClicked reports back to the SDK.
      imageView.setId(data.id);

      if (data.clickable)
        imageView.setOnTouchListener(touchListener);

      // A null URL selects a bundled image: the timer image for timers and the more-info image for
      // everything else.
      if ((url == null) || (StringUtils.isLocalPath(url)))
      {
        //Use bundled or locally stored images.
        if (url == null)
        {
          if (data.isTimer)
          {
            if (timerBitmap == null)
            {
              log.info("Getting Timer Image Data from Local Asset.");

              // Decoded once per instance and shared by every timer overlay without a URL.
              timerBitmap = BitmapFactory.decodeStream(getClass().getResourceAsStream("timer.png"));
            }

            bitmap = timerBitmap;
          }
          else
          {
            if (moreInfoBitmap == null)
            {
              log.info("Getting MoreInfo Image Data from Local Asset.");

              moreInfoBitmap = BitmapFactory.decodeStream(getClass().getResourceAsStream("more_info.png"));
            }

            bitmap = moreInfoBitmap;
          }
        }
        else
        {
          bitmap = BitmapFactory.decodeFile(StringUtils.getLocalPath(url));
        }

        if (bitmap != null)
        {
          imageView.setImageBitmap(bitmap);
          width = bitmap.getWidth();
          height = bitmap.getHeight();
          // Marking it loaded but not shown lets showOverlay add the view later.
          holder.setLoaded(true);
          holder.setShown(false);
          holder.setWidth(width);
          holder.setHeight(height);
          holder.isLocal = true;
        }
      }
      else
      {
        // The downloader reports back through handleMessage, which matches holders by URL.
        if (!isExtra) //Avoid queuing Extra Overlays for download.
          AdPlayer.imageDownloader.download(url, this);
      }
    }
    catch (Exception e)
    {
      if (!isExtra)
      {
        log.error("Exception creating ImageView.");
      }
      else
      {
        log.error("Exception creating Extra Overlay ImageView.");
      }

      e.printStackTrace();
      // A null view means layoutOverlays skips this holder.
      imageView = null;
    }

    return imageView;
  }

  /**
   * Turns the overlay's percentages of the video size into a pixel box, pulls the box back inside
   * the zone, and applies the video offset as margins. For a video of 640x360 with left 10, top
   * 20, width 25 and height 50 percent, the box is at 64,72 with size 160x180.
   */
  private void layoutZoneOverlay(OverlayHolder holder, int width, int height)
  {
    if (holder == null)
      return;

    OverlayData data = holder.getData();

    if (data == null)
      return;

    if (!hasZoneOverlay || data.overlayKind != OverlayKind.ZONE_OVERLAY)
      return;

    ImageView zoneView = holder.getImageView();

    if (zoneView == null)
      return;

    // Positions are measured against the video size, not the player size held in playerWidth and
    // playerHeight.
    int zone_width = assetData.videoWidth;
    int zone_height = assetData.videoHeight;

    // Only returns when both are zero; a single zero side still goes through the math.
    if (zone_width == 0 && zone_height == 0)
      return;

    // Integer division truncates, so 33 percent of 100 pixels gives 33.
    int left = (zone_width * data.leftPercent) / 100;
    int top = (zone_height * data.topPercent) / 100;
    int w = (zone_width * data.widthPercent) / 100;
    int h = (zone_height * data.heightPercent) / 100;

    // The percentage size is used only when both sides come out positive. Otherwise the bitmap
    // size is kept, and for assets that are not video it is scaled by the aspect ratio, truncated
    // to int.
    if (w > 0 && h > 0)
    {
      width = w;
      height = h;
    }
    else if (assetData.adInfo.eBaseAssetType != YuMeAssetType.VIDEO)
    {
      width *= assetData.aspectRatio;
      height *= assetData.aspectRatio;
    }

    // A negative offset is clamped to the zone's edge.
    if (left < 0)
      left = 0;

    if (top < 0)
      top = 0;

    int overlap;

    // With a zone 640 wide, left 600 and width 100, the overlap is 60 and the box moves to left
    // 540. With left 20 and width 700 the box cannot move far enough, so it stays at 20 and
    // shrinks to width 620.
    if ((left + width) > zone_width)
    {
      //Adjust Left margin.
      overlap = (left + width) - zone_width;
      int temp_left = left - overlap;

      if (temp_left < 0)
        width -= overlap; //Adjust ImageView Width to stay inside parent.
      else
        left = temp_left;
    }

    if ((top + height) > zone_height)
    {
      //Adjust Top margin.
      overlap = (top + height) - zone_height;
      int temp_top = top - overlap;

      if (temp_top < 0)
        height -= overlap; //Adjust ImageView Height to stay inside parent.
      else
        top = temp_top;
    }

    // This assumes the view's existing params, if any, are RelativeLayout params, since the view
    // lives in the RelativeLayout zone layout.
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) zoneView.getLayoutParams();

    if (lp == null)
      lp = new RelativeLayout.LayoutParams(width, height);
    else
    {
      lp.width = width;
      lp.height = height;
    }

    if (lp != null)
    {
      // The offsets place the video's zone inside the player, so they are added only at this point
      // and not used in the clamping above.
      lp.setMargins(assetData.offsetX + left, assetData.offsetY + top, 0, 0);
      zoneView.setLayoutParams(lp);
    }

    // A timer on an image asset gets a white background with black text centred over it, and only
    // once per layout pass.
    if (data.isTimer)
    {
      if (playerHost.assetType == AssetType.IMAGE)
      {
        if (!timerVisible)
        {
          ensureTimerLayout();
          showTimerText(false);
          zoneView.setBackgroundColor(Color.WHITE);

          if (timerText != null)
          {
            timerText.setTextColor(Color.BLACK);
            positionTimer(left + assetData.offsetX, top + assetData.offsetY, width, height, data.overlayKind);
            timerVisible = true;
          }
        }
      }
    }
  }

  /**
   * Places the extra view where the main view sits horizontally, but sets its top to the screen
   * size minus the status bar and bar height. Screen height is used in portrait and screen width
   * in landscape.
   */
  private void layoutExtraOverlay(OverlayHolder holder)
  {
    ImageView view = holder.getImageView();
    ImageView extraView = holder.getExtraImageView();

    if (view == null || extraView == null)
      return;

    String orientation;
    int fsWidth = playerHost.getScreenWidth();
    int fsHeight = playerHost.getScreenHeight();
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();

    if (lp != null)
    {
      // The copy keeps the main view's size and margins, so only the top margin differs.
      RelativeLayout.LayoutParams targetLP = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp);

      orientation = playerHost.getOrientation();

      if (orientation != null)
      {
        // These branches read controlBar.barHeight, so they expect a control bar to exist.
        if (orientation.equals("PORTRAIT"))
        {
          targetLP.topMargin = fsHeight - statusBarHeight - controlBar.barHeight;
        }
        else if (orientation.equals("LANDSCAPE"))
        {
          targetLP.topMargin = fsWidth - statusBarHeight - controlBar.barHeight;
        }
      }

      extraView.setLayoutParams(targetLP);
    }
  }

  /**
   * Places a control bar overlay in one of three numbered slots. Left regions count slots from the
   * left, and right regions count them from the right of the bar.
   */
  private void layoutControlBarOverlay(OverlayHolder holder)
  {
    if (holder == null)
      return;

    OverlayData data = holder.getData();

    if (data == null)
      return;

    if (!hasControlBar || controlBar == null || data.overlayKind != OverlayKind.CONTROLBAR_OVERLAY)
      return;

    ImageView controlView = holder.getImageView();

    if (controlView == null)
      return;

    // The bar width from its layout params is used to turn a right-side offset into a left margin.
    int parentWidth = controlBar.barLayout.getLayoutParams().width;
    int width = data.barWidth;
    int height = data.barHeight;
    int leftMargin = 0;
    int rightMargin = 0;
    int topMargin = 0;
    int bottomMargin = 0;
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) controlView.getLayoutParams();

    // Width and height from the data apply only to newly created params; existing params keep
    // their size.
    if (lp == null)
      lp = new RelativeLayout.LayoutParams(width, height);

    if (lp != null)
    {
      if (data.region == Corner.TOP_LEFT)
      {
        // A position outside 1 to 3 gives -1, and then no rule or margin is set.
        int pos = findSlot(data.positionInRegion, data.region);

        if (pos != -1)
        {
          lp.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
          // The left margin is one spacing per slot plus the widths of the slots before it. With
          // spacing 10, width 40 and slot 2, that is 20 + 40 = 60.
          leftMargin = pos * controlBar.spacing;
          leftMargin += ((pos - 1) * width);
          lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        }
      }
      else if (data.region == Corner.TOP_RIGHT)
      {
        int pos = findSlot(data.positionInRegion, data.region);

        if (pos != -1)
        {
          lp.addRule(RelativeLayout.ALIGN_RIGHT, RelativeLayout.TRUE);
          // Right side: position 1 maps to slot 3, so with width 40 and spacing 10 the offset is 3
          // * 50 = 150 and the left margin is parentWidth - 150. Position 3 gives parentWidth -
          // 50.
          rightMargin = pos * (width + controlBar.spacing);
          lp.setMargins(parentWidth - rightMargin, topMargin, 0, bottomMargin);
        }
      }
      else if (data.region == Corner.BOTTOM_LEFT)
      {
        int pos = findSlot(data.positionInRegion, data.region);

        if (pos != -1)
        {
          lp.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
          leftMargin = pos * controlBar.spacing;
          leftMargin += ((pos - 1) * width);
          lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

          // Timer text is placed only for timers in the bottom-left region of the bar.
          if (data.isTimer && !timerVisible)
          {
            ensureTimerLayout();
            showTimerText(true);
            positionTimer(leftMargin, topMargin, width, height, data.overlayKind);
          }
        }
      }
      else if (data.region == Corner.BOTTOM_RIGHT)
      {
        int pos = findSlot(data.positionInRegion, data.region);

        if (pos != -1)
        {
          lp.addRule(RelativeLayout.ALIGN_RIGHT, RelativeLayout.TRUE);
          rightMargin = pos * (width + controlBar.spacing);
          lp.setMargins(parentWidth - rightMargin, topMargin, 0, bottomMargin);
        }
      }

      controlView.setLayoutParams(lp);
    }
  }

  /**
   * Lays out every holder that has a view again, skipping zone overlays when ignoreZone is true.
   * Clearing timerVisible first lets the timer text be positioned again.
   */
  void refreshOverlays(boolean ignoreZone)
  {
    if (overlays == null)
      return;

    timerVisible = false;
    Set<Entry<Integer, OverlayHolder>> entries = overlays.entrySet();

    for (Entry<Integer, OverlayHolder> entry : entries)
    {
      OverlayHolder holder = entry.getValue();

      if (holder == null)
        continue;

      ImageView view = holder.getImageView();
      OverlayData data = holder.getData();

      if (view == null)
        continue;

      if (data.overlayKind == OverlayKind.ZONE_OVERLAY && !ignoreZone)
      {
        layoutZoneOverlay(holder, holder.getWidth(), holder.getHeight());
      }

      if (data.overlayKind == OverlayKind.CONTROLBAR_OVERLAY)
        layoutControlBarOverlay(holder);

      // Runs for each holder; it returns early unless the holder has both a main and an extra view
      // with params.
      layoutExtraOverlay(holder);
    }
  }

  /**
   * Does nothing without a control bar. Zone overlays are left in place because only the bar's
   * layout is assumed to change.
   */
  public void refreshLayout()
  {
    if (!hasControlBar)
      return;

    if (controlBar != null)
      controlBar.updateLayout();

    if (extraLayout != null)
      updateExtraLayout();

    refreshOverlays(true);
  }

  /**
   * Centres the timer text on the given box, using a fixed 30-pixel estimate of the text size. For
   * a 120x60 box at 64,72 the margins are 109 and 87, and negative results are clamped to 0.
   */
  private void positionTimer(int left, int top, int mainViewWidth, int mainViewHeight, OverlayKind overlayKind)
  {
    if (timerText != null)
    {
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timerText.getLayoutParams();

      if (lp == null)
      {
        // New params match the content for zone timers and are a bar-height square for control bar
        // timers; existing params are reused as they are.
        if (overlayKind == OverlayKind.ZONE_OVERLAY)
          lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        else if (overlayKind == OverlayKind.CONTROLBAR_OVERLAY)
          lp = new RelativeLayout.LayoutParams(controlBar.barHeight, controlBar.barHeight);
      }

      if (lp != null)
      {
        int timer_size = 30;
        int position_x = mainViewWidth / 2 - timer_size / 2;
        int position_y = mainViewHeight / 2 - timer_size / 2;

        position_x += left;
        position_y += top;

        if (position_y < 0)
          position_y = 0;

        if (position_x < 0)
          position_x = 0;

        // Inside the control bar only the horizontal offset is applied, and the vertical position
        // comes from the centred gravity.
        if (overlayKind == OverlayKind.ZONE_OVERLAY)
          lp.setMargins(position_x, position_y, 0, 0);
        else if (overlayKind == OverlayKind.CONTROLBAR_OVERLAY)
          lp.setMargins(position_x, 0, 0, 0);

        timerText.setGravity(Gravity.CENTER_VERTICAL);
        timerText.setLayoutParams(lp);
      }
    }
  }

  /**
   * Records the hide request even when the view is not showing, so a download that finishes later
   * will not show it. Exceptions are printed and swallowed.
   */
  public synchronized void hideOverlayById(int overlayId)
  {
    try
    {
      OverlayHolder holder = getOverlay(overlayId);

      if (holder != null)
      {
        holder.hideRequested = true;
        OverlayData data = holder.getData();

        if (data != null)
        {
          if (data.overlayKind == OverlayKind.ZONE_OVERLAY)
          {
            ImageView view = holder.getImageView();

            if (view != null)
            {
              log.info("Removing Overlay: " + StringUtils.getDisplayName(data.url) + ", Id: " + data.id);

              // Removing the view and clearing the shown flag lets showOverlay add the same view
              // again later.
              zoneLayout.removeView(view);
            }
          }
          else if (data.overlayKind == OverlayKind.CONTROLBAR_OVERLAY)
          {
            if (controlBar != null)
            {
              String mimeType = data.mimeType;

              if ((mimeType != null) && mimeType.equals("image/gif"))
              {
                // The animation thread is stopped before the view leaves the bar.
                stopGifAnimation(holder);
              }

              controlBar.removeOverlay(holder);
              ImageView view = holder.getExtraImageView();

              if (view != null)
              {
                if (extraLayout != null)
                {
                  log.info("Removing Extra Overlay: " + StringUtils.getDisplayName(data.url) + ", Id: " + data.id);

                  extraLayout.removeView(view);
                  // The whole extra layout is detached from the bar container, not only this view.
                  controlBar.container.removeView(extraLayout);
                }
              }
            }
          }

          holder.setShown(false);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Records the request and shows the overlay now if it is loaded. If it is still downloading,
   * handleMessage shows it once the ad has started.
   */
  public synchronized void showOverlayById(int overlayId)
  {
    try
    {
      OverlayHolder holder = getOverlay(overlayId);

      if (holder != null)
      {
        holder.showRequested = true;
        holder.hideRequested = false;
        showOverlay(holder);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Returns the 1-based slot for position id in the given corner, or -1 when id is not 1, 2 or 3.
   * Left corners order the positions 1,2,3 and right corners order them 3,2,1, so position 1 is
   * slot 1 on the left and slot 3 on the right.
   */
  private int findSlot(int id, Corner place)
  {
    int pos = -1;

    if (slotPositions == null)
    {
      slotPositions = new ArrayList<Integer>();

      if (slotPositions == null)
        return pos;
    }
    else
    {
      slotPositions.clear();
    }

    // The list is rebuilt on every call, so the slot does not depend on earlier calls.
    slotPositions.add(0, 1);
    slotPositions.add(1, 2);
    slotPositions.add(2, 3);

    if (place == Corner.TOP_LEFT || place == Corner.BOTTOM_LEFT)
      Collections.sort(slotPositions); //Left to Right
    else if (place == Corner.TOP_RIGHT || place == Corner.BOTTOM_RIGHT)
      Collections.sort(slotPositions, Collections.reverseOrder()); //Right to Left

    int count = slotPositions.size();

    for (int i = 0; i < count; i++)
    {
      int position = slotPositions.get(i);

      if (position == id)
      {
        pos = i + 1;
        break;
      }
    }

    return pos;
  }

  /**
   * Reports the clicked view's id, which is the overlay id, to the SDK and then starts the click
   * work on a new thread. The thread starts even when the SDK call throws.
   */
  static void onViewClicked(View view)
  {
    try
    {
      YuMePlayerInterfaceImpl.sdkInterface.YuMeSDKPlayer_ClickEventOccured(view.getId());
    }
    catch (YuMeException e)
    {
      e.printStackTrace();
    }

    new Thread(new ClickRunnable()).start();
  }

  /**
   * Takes a finished or a failed download. Each matches holders by url, so one download can fill
   * several overlays that share a url.
   */
  public void handleMessage(Message msg)
  {
    // Both cases walk every holder that has a view, and compare the message URL with each holder's
    // URL.
    switch (msg.what)
    {
    case ImageDownloader.DOWNLOAD_DONE:
      DownloadMessage message = (DownloadMessage) msg.obj;
      Bitmap bitmap = message.getBitmap();
      String url = message.getUrl();
      byte[] imageData = message.getData();

      if (overlays == null)
        break;

      Set<Entry<Integer, OverlayHolder>> entries = overlays.entrySet();

      for (Entry<Integer, OverlayHolder> entry : entries)
      {
        OverlayHolder holder = entry.getValue();

        if (holder == null)
          continue;

        ImageView view = holder.getImageView();
        OverlayData data = holder.getData();

        if (view != null)
        {
          if (url.equals(data.url))
          {
            // Holders that are already loaded are skipped, so a repeated message for the same URL
            // changes nothing.
            if (!holder.isLoaded())
            {
              holder.setLoaded(true);
              // The overlay is shown at once only when the ad has started, a show was requested
              // and no hide came after it; otherwise showPendingOverlays or showOverlayById shows
              // it later.
              boolean bShowNow = assetData.started && holder.showRequested && !holder.hideRequested;

              log.info("Downloaded Overlay: " + StringUtils.getDisplayName(url) + ", Id: " + data.id + ", bShowNow: " + bShowNow);

              view.setImageBitmap(bitmap);
              ImageView expandedView = holder.getExtraImageView();

              if (expandedView != null)
                expandedView.setImageBitmap(bitmap);

              // A null bitmap leaves the holder loaded with a size of 0x0.
              int width = 0;
              int height = 0;

              if (bitmap != null)
              {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
              }

              holder.setWidth(width);
              holder.setHeight(height);
              // The raw bytes are kept so startGifDecoding can decode a remote GIF without
              // downloading it again.
              holder.imageData = imageData;

              if (data.overlayKind == OverlayKind.ZONE_OVERLAY)
              {
                layoutZoneOverlay(holder, width, height);
              }
              else if (data.overlayKind == OverlayKind.CONTROLBAR_OVERLAY)
              {
                layoutControlBarOverlay(holder);
              }

              layoutExtraOverlay(holder);

              // Layout has already been done above, so the view is added with its final position.
              if (bShowNow)
                showOverlay(holder);
            }
          }
        }
      }

      break;

    case ImageDownloader.DOWNLOAD_FAILED:
      DownloadMessage errMessage = (DownloadMessage) msg.obj;
      String errUrl = errMessage.getUrl();

      if (overlays == null)
        break;

      Set<Entry<Integer, OverlayHolder>> errEntries = overlays.entrySet();

      for (Entry<Integer, OverlayHolder> entry : errEntries)
      {
        OverlayHolder holder = entry.getValue();

        if (holder == null)
          continue;

        ImageView view = holder.getImageView();
        OverlayData data = holder.getData();

        if (view != null)
        {
          if (errUrl.equals(data.url))
          {
            int responseCode = errMessage.getResponseCode();

            log.error("Error Downloading Overlay: " + StringUtils.getDisplayName(errUrl) + ", Id: " + data.id + ", Response Code: " + responseCode);

            // Clearing the loaded flag keeps showOverlay from adding a view that has no image.
            holder.setLoaded(false);
          }
        }
      }

      break;

      default:
        break;
    }
  }

  /**
   * Returns null both when the id is unknown and when no overlays were set up.
   */
  private OverlayHolder getOverlay(int overlayId)
  {
    return overlays != null ? overlays.get(overlayId) : null;
  }

  /**
   * Adds the holder's view to its layout if it is loaded and not already shown. Zone views go into
   * the zone layout, and control bar views go to the bar along with any extra view.
   */
  private void showOverlay(OverlayHolder holder)
  {
    if (!holder.isLoaded())
      return;

    OverlayData data = holder.getData();

    if (data == null)
      return;

    if (holder.isShown())
      return;

    if (data.overlayKind == OverlayKind.ZONE_OVERLAY)
    {
      ImageView zoneView = holder.getImageView();

      if (zoneView != null)
      {
        log.info("Displaying Overlay: " + StringUtils.getDisplayName(data.url) + ", Id: " + data.id);

        // The placeholders added at initialize keep this index within the child count as long as
        // viewIndex is no larger than the number of zone overlays.
        zoneLayout.addView(zoneView, holder.getData().viewIndex);

        // Unless the display state asks for the zone layout to stay behind, it is raised above the
        // parent's other children so the overlay is visible.
        if (!AdPlayer.displayState.zoneLayoutBehind)
          parentLayout.bringChildToFront(zoneLayout);
      }
    }
    else if (data.overlayKind == OverlayKind.CONTROLBAR_OVERLAY)
    {
      if (controlBar != null)
      {
        String mimeType = data.mimeType;

        if ((mimeType != null) && mimeType.equals("image/gif"))
        {
          // GIF animation starts before the view is added to the bar.
          startGifDecoding(holder, false);
        }

        controlBar.addOverlay(holder);
        ImageView view = holder.getExtraImageView();

        if (view != null)
        {
          if (extraLayout != null)
          {
            log.info("Displaying Extra Overlay: " + StringUtils.getDisplayName(data.url) + ", Id: " + data.id);

            if ((mimeType != null) && mimeType.equals("image/gif"))
            {
              startGifDecoding(holder, true);
            }

            extraLayout.addView(view);
            FrameLayout parent = controlBar.container;

            // The extra layout is shared, so it is added only by the first extra view shown.
            if (parent != null && extraLayout.getParent() == null)
              parent.addView(extraLayout);
          }
        }
      }
    }

    holder.setShown(true);
  }

  /**
   * Creates the timer text once, inside the timer layout, so ensureTimerLayout has to run first.
   * The zone path passes false and gets white text, which the caller then changes to black; the
   * control bar path passes true and gets timerColor.
   */
  private void showTimerText(boolean zoneOverlay)
  {
    if (timerText == null)
    {
      timerText = new TextView(AdPlayer.getContext());

      if (timerText != null)
      {
        timerText.setText(timerLabel);

        if (!zoneOverlay)
          timerText.setTextColor(Color.WHITE);
        else
          timerText.setTextColor(timerColor);

        // Television and tablet get 88 / 4 - 5 = 17 and phone gets 60 / 4 = 15, in the default
        // text size unit. Other device types keep the TextView default.
        if (deviceType == DeviceType.TELEVISION)
          timerText.setTextSize((tabletTextSize / 4) - 5);
        else if (deviceType == DeviceType.TABLET)
          timerText.setTextSize((tabletTextSize / 4) - 5);
        else if (deviceType == DeviceType.PHONE)
          timerText.setTextSize(phoneTextSize / 4);

        timerText.setTypeface(null, Typeface.BOLD);
        timerLayout.addView(timerText);
      }
    }
  }

  /**
   * Returns false until a layout pass has created the timer text, so callers can tell whether the
   * text was updated.
   */
  boolean setTimerText(String timerDesc)
  {
    boolean set = false;

    if (timerText != null)
    {
      timerText.setText(timerDesc);
      timerText.setVisibility(TextView.VISIBLE);
      set = true;
    }

    return set;
  }

  /**
   * Asks the user whether to add the given events to the calendar. The dialog cannot be cancelled
   * by tapping outside it, and it is kept so that reset can dismiss it.
   */
  void showCalendarDialog(String eventIDs)
  {
    calendarDialog = new CalendarSyncActivity();
    Activity activity = (Activity) AdPlayer.getActivityContext();

    if (activity == null)
    {
      // Without an activity no dialog is built, and the shared flag is cleared.
      calendarDialogShown = false;
    }
    else
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setMessage("Add event(s) to Calendar?").setCancelable(false).setPositiveButton("OK", new DownloadClickListener(calendarDialog, eventIDs))
          .setNegativeButton("Cancel", new CancelClickListener());
      calendarDialog.dialog = builder.create();
      calendarDialog.dialog.show();
    }
  }

  /**
   * Shows every overlay marked visible at start; showOverlay skips those not yet loaded or already
   * shown.
   */
  void showPendingOverlays()
  {
    if (overlays == null)
      return;

    Set<Entry<Integer, OverlayHolder>> entries = overlays.entrySet();

    for (Entry<Integer, OverlayHolder> entry : entries)
    {
      OverlayHolder holder = entry.getValue();

      if (holder == null)
        continue;

      OverlayData data = holder.getData();

      if (data.visibleAtStart)
      {
        showOverlay(holder);
      }
    }
  }

  /**
   * Shows or hides the bar overlays, then sets the extra layout: GONE when showExtra is false,
   * otherwise VISIBLE or INVISIBLE depending on the player.
   */
  void setOverlayVisibility(boolean visible, boolean showExtra)
  {
    if (controlBar != null)
      controlBar.setOverlaysVisible(visible);

    if (extraLayout != null)
    {
      if (showExtra)
      {
        if (!AdPlayer.shouldHideExtraOverlay())
          extraLayout.setVisibility(View.VISIBLE);
        else
          extraLayout.setVisibility(View.INVISIBLE);
      }
      else
      {
        extraLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * The bar is attached on first use, so this call also works before onStart has attached it.
   */
  void setControlBarVisible(boolean visible)
  {
    if (controlBar != null)
    {
      if (!controlBar.attached)
        controlBar.attach();

      controlBar.setVisible(visible);
    }
  }

  /**
   * INVISIBLE keeps the zone layout in the layout, so its size and the overlay positions stay
   * valid while it is hidden.
   */
  public void setZoneVisible(boolean visible)
  {
    if (zoneLayout != null)
    {
      if (visible)
        zoneLayout.setVisibility(View.VISIBLE);
      else
        zoneLayout.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Creates the full-size timer layout once. It goes into the control bar when one is in use, and
   * into the parent layout on top of the other views otherwise.
   */
  private void ensureTimerLayout()
  {
    if (timerLayout == null)
    {
      timerLayout = new RelativeLayout(AdPlayer.getContext());

      if (timerLayout != null)
      {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        timerLayout.setLayoutParams(lp);

        if (hasControlBar)
        {
          timerLayout.setGravity(Gravity.CENTER_VERTICAL);
          controlBar.addTimerLayout(timerLayout);
        }
        else
        {
          parentLayout.addView(timerLayout);
          parentLayout.bringChildToFront(timerLayout);
        }
      }
    }
  }

  /**
   * Starts animating a holder's GIF view unless it already has an animation thread. Local GIFs are
   * read from their file and downloaded ones from the stored bytes; decode failures are ignored.
   */
  private static void startGifDecoding(OverlayHolder holder, boolean isExtra)
  {
    InputStream stream = null;

    if (holder.isLocal)
    {
      String url = StringUtils.getLocalPath(holder.getData().url);
      File gifFile = new File(url);

      try
      {
        stream = new FileInputStream(gifFile);
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      // Downloaded GIFs rely on the bytes that handleMessage stored in imageData.
      stream = new ByteArrayInputStream(holder.imageData);
    }

    GifImageView gifView;

    if (!isExtra)
    {
      gifView = (GifImageView) holder.getImageView();
    }
    else
    {
      gifView = (GifImageView) holder.getExtraImageView();
    }

    // The existing thread check keeps a second show from starting a second animation.
    if (gifView.animationThread == null)
    {
      try
      {
        gifView.decoder = new GifDecoder();
        gifView.decoder.read(stream);
        gifView.running = true;
        gifView.animationThread = new Thread(new GifDecodeRunnable(gifView));
        gifView.animationThread.start();
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Only called for GIF overlays, whose views createImageView built as GifImageView, so the casts
   * hold.
   */
  private static void stopGifAnimation(OverlayHolder holder)
  {
    ImageView view = holder.getImageView();

    if (view != null)
      ((GifImageView) view).stop();

    view = holder.getExtraImageView();

    if (view != null)
      ((GifImageView) view).stop();
  }

  /**
   * Tears down everything initialize built so that initialize can run again: GIFs stop, views are
   * detached from their parents, the bar is released and any open calendar dialog is dismissed.
   * The cached bundled bitmaps are kept.
   */
  void reset()
  {
    if (overlays != null)
    {
      Set<Entry<Integer, OverlayHolder>> entries = overlays.entrySet();

      for (Entry<Integer, OverlayHolder> entry : entries)
      {
        OverlayHolder holder = entry.getValue();

        if (holder == null)
          continue;

        OverlayData data = holder.getData();

        if (data == null)
          continue;

        String mimeType = data.mimeType;

        if ((mimeType != null) && mimeType.equals("image/gif"))
        {
          stopGifAnimation(holder);
        }
      }
    }

    // The zone layout's children, including the placeholders, are removed before the layout itself
    // is detached.
    if (zoneLayout != null)
    {
      zoneLayout.removeAllViews();
      parentLayout.removeView(zoneLayout);
    }

    if (controlBar != null && extraLayout != null)
    {
      if (controlBar.container != null)
        controlBar.container.removeView(extraLayout);

      extraLayout = null;
    }

    zoneLayout = null;
    hasControlBar = false;

    if (controlBar != null)
    {
      controlBar.release();
      controlBar = null;
    }

    if (calendarDialog != null)
    {
      if (calendarDialog.dialog != null && calendarDialog.dialog.isShowing())
        calendarDialog.dialog.dismiss();

      calendarDialog = null;
    }

    // A null map makes every later show, hide and refresh call return early until initialize runs
    // again.
    slotPositions = null;
    overlays = null;
    hasControlBar = false;
    hasZoneOverlay = false;
    controlBarSlots = 0;

    if (timerLayout != null)
    {
      log.info("Resetting Timer Layout...");

      timerVisible = false;
      // Without a control bar the timer layout sits in the parent layout.
      parentLayout.removeView(timerLayout);
      timerLayout = null;
      timerText = null;
    }
  }

  /**
   * Attaches the bar only when the ad asks for it to be visible at start; setControlBarVisible can
   * attach it later. Overlays marked visible at start are then shown.
   */
  public void onStart()
  {
    if (controlBar != null && controlBarInfo.bIsVisibleAtStart)
      controlBar.attach();

    showPendingOverlays();
  }

  /**
   * Reads the new player size, resizes the zone layout and lays out all overlays again, zones
   * included. Exceptions are printed and swallowed.
   */
  public void onParentResized()
  {
    try
    {
      playerWidth = playerHost.getPlayerWidth();
      playerHeight = playerHost.getPlayerHeight();
      updateParentLayout();
      refreshOverlays(false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Gives the extra layout the same size as the control bar's layout. This reads controlBar, so it
   * is called only after a control bar exists.
   */
  private void updateExtraLayout()
  {
    if (extraLayout == null)
      return;

    RelativeLayout parentView = controlBar.barLayout;

    if (parentView == null)
      return;

    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.extraLayout.getLayoutParams();

    if (lp == null)
      lp = new FrameLayout.LayoutParams(parentView.getLayoutParams().width, parentView.getLayoutParams().height);
    else
    {
      lp.width = parentView.getLayoutParams().width;
      lp.height = parentView.getLayoutParams().height;
    }

    extraLayout.setLayoutParams(lp);
  }

  /**
   * Adds a holder for each timer under its timer id, using the same rules as images. A control bar
   * timer gets a holder even without control bar info, but hasControlBar is set only when that
   * info exists.
   */
  private void loadTimers()
  {
    List<YuMeTimerInfo> timers = assetData.adInfo != null ? assetData.adInfo.timersList : null;

    if (timers != null)
    {
      int len = timers.size();

      for (int i = 0; i < len; i++)
      {
        YuMeTimerInfo timer = timers.get(i);

        if (timer == null)
          continue;

        OverlayHolder holder = null;

        if (timer.eType == YuMeOverlayType.CONTROL_BAR_OVERLAY)
        {
          holder = new OverlayHolder();
          holder.setTimerInfo(timer, OverlayKind.CONTROLBAR_OVERLAY);
          holder.showRequested = timer.bIsVisibleAtStart;
          if (controlBarInfo != null)
            hasControlBar = true;
        }
        else if (timer.eType == YuMeOverlayType.ZONE_OVERLAY)
        {
          // Zone timers also need a positive player size.
          if ((playerWidth <= 0) || (playerHeight <= 0))
          {
            log.error("Zone Overlay (Timer): '" + StringUtils.getDisplayName(timer.backgroundImgURL) + "' cannot be displayed due to invalid Player size.");

            continue;
          }

          holder = new OverlayHolder();
          holder.setTimerInfo(timer, OverlayKind.ZONE_OVERLAY);
          holder.showRequested = timer.bIsVisibleAtStart;
          hasZoneOverlay = true;
        }

        if (holder != null)
        {
          if (overlays == null)
            overlays = new LinkedHashMap<Integer, OverlayHolder>();

          overlays.put(timer.timerID, holder);
        }
      }
    }
  }

  /**
   * Adds one empty ImageView per zone overlay to the zone layout, so the layout already has
   * children at the indexes showOverlay inserts at.
   */
  private void addZonePlaceholders()
  {
    if (zoneLayout == null || overlays == null)
      return;

    Set<Entry<Integer, OverlayHolder>> entries = overlays.entrySet();

    for (Entry<Integer, OverlayHolder> entry : entries)
    {
      OverlayHolder holder = entry.getValue();

      if (holder == null)
        continue;

      OverlayData data = holder.getData();

      if (data.overlayKind == OverlayKind.ZONE_OVERLAY)
        zoneLayout.addView(new ImageView(AdPlayer.getContext()));
    }
  }
}
