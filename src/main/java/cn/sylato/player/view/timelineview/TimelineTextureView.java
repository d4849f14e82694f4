/*
 * Draws one day of recorded events as a horizontally scrollable, pinch-zoomable timeline on a
 * TextureView and turns drags into seek requests posted on RxBus. The center of the view marks
 * mCurrentTimestamp, and mScrollOffsetPx and mPixelsPerSecond map timestamps to x positions. Touch
 * handling on the main thread changes these fields, while a background DrawingThread repaints
 * event bars, ticks, the indicator and a time bubble about every 33 ms. Event bars are rasterized
 * per screen pixel by priority, then cached as colored runs until the viewport or the data
 * changes. setDevice must come before setEventList and the stop and seek paths, which read device;
 * setCurrentTimeAndRedraw then follows playback and marks the event under the center as playing.
 */
package cn.sylato.player.view.timelineview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.EventResult;
import cn.sylato.mv.data.busevent.PlayerEventCtrlBarTopLandVisibility;
import cn.sylato.mv.data.busevent.PlayerEventFrameState;
import cn.sylato.mv.data.busevent.PlayerEventStopRecord;
import cn.sylato.mv.data.busevent.PlayerEventVideoListEmpty;
import cn.sylato.mv.data.busevent.TFFileEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.util.DateUtil;
import cn.sylato.util.LogDecoderUtils;
import cn.sylato.util.ResourceUtil;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sorting.StartTimeExtractor;

/**
 * 时间轴视图
 */
public class TimelineTextureView extends TextureView {
    /**
     * Appends the identity hash in hex, so log lines from two instances of this view can be told
     * apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private Device device;

    // 事件相关数据
    private List<EventResult> allEvents = new ArrayList<>();
    /**
     * Screen-space colored runs painted every frame; drawEventBars swaps this list with
     * visibleEventRectsTemp after each rebuild instead of allocating a new one.
     */
    private List<ColoredRect> visibleEventRects = new ArrayList<>();
    /**
     * Scratch list that the rasterizers fill through appendPixelRuns; it is cleared at the start
     * of each rebuild and becomes visibleEventRects after the swap.
     */
    private List<ColoredRect> visibleEventRectsTemp = new ArrayList<>();

    // 时间轴相关数据
    private int viewWidth;
    private int viewHeight;
    /**
     * Origin of the "world" pixel axis: timestampToWorldPx measures every timestamp from here, so
     * changing it invalidates all cached event geometry.
     */
    private long mDayStartTimestamp = 0L;
    private long mDayEndTimestamp = 0L;
    /**
     * Time shown under the center line when mScrollOffsetPx is 0; drags move the offset, and the
     * time itself changes only when a drag is committed or playback reports a new position.
     */
    private long mCurrentTimestamp = 0L;
    /**
     * Zoom bounds recomputed from the view width whenever the surface appears or resizes; pinch
     * zoom clamps mPixelsPerSecond between them.
     */
    private float MIN_PIXELS_PER_SECOND;
    private float MAX_PIXELS_PER_SECOND;
    // 每秒对应的像素数
    private float mPixelsPerSecond = 1.0f;
    // 拖动产生的滚动偏移量（像素）
    private float mScrollOffsetPx = 0f;
    /**
     * Finger distance at the previous two-pointer event; -1 means no pinch is in progress, and the
     * first two-finger event only records a span without scaling.
     */
    private float lastSpan = -1f;
    /**
     * Set by onScroll and cleared on ACTION_UP or CANCEL. While it is set, pinch handling and
     * playback position updates are ignored and the time bubble is shown.
     */
    private boolean isDragging = false;
    private boolean isZooming = false;

    // 画笔
    private Paint tickPaint;
    private Paint tickTextPaint;
    private Paint bubbleBgPaint;
    private Paint bubbleTextPaint;

    // 时间泡宽度
    private static final int TIME_BUBBLE_PADDING = 10; // 时间泡内边距(px)
    /**
     * Fixed bubble width measured from the widest time string, so the bubble does not change size
     * as the digits change while dragging.
     */
    private float TIME_BUBBLE_WIDTH_MAX; // 时间泡最大宽度(px),需能容纳12:59:59 PM

    // 事件高亮，未放大时一个像素描写很多秒，高优先级一定要高亮，则需像素块来描述
    private Paint progressPaint;
    /**
     * Largest true pixel gap between consecutive events that is still drawn as one continuous bar;
     * larger gaps get at least one empty separator pixel.
     */
    private static final float EVENT_CONNECT_GAP_PX = 1.0f;

    // 进度指示条
    private Bitmap indicatorBitmap;

    private CompositeDisposable mCompositeDisposable;
    private GestureDetector mGestureDetector;

    // 缩放级别配置
    private final List<ZoomLevel> zoomLevels = Arrays.asList(
            new ZoomLevel(5, 5),
            new ZoomLevel(5, 30),
            new ZoomLevel(20, 7.5f),
            new ZoomLevel(20, 30),
            new ZoomLevel(120, 5),
            new ZoomLevel(120, 30),
            new ZoomLevel(720, 5),
            new ZoomLevel(720, 30),
            new ZoomLevel(4320, 5),
            new ZoomLevel(4320, 20)
    );
    /**
     * Default zoom level that resetZoomLevel also restores; it selects both the tick interval and
     * the initial scale.
     */
    private int mZoomLevelIndex = 4;
    /**
     * Visible seconds recorded after each frame, -1 before the first one; it lets a surface size
     * change keep the same time span on screen.
     */
    private float lastVisibleDurationSec = -1f;
    private ZoomLevel mZoomLevel = zoomLevels.get(mZoomLevelIndex);

    // 播放事件监听
    private EventResult currentPlayingEvent = null;
    /**
     * Timestamp last handled by checkAndNotifyPlayingEventChange, used to skip repeated work when
     * playback reports the same second twice.
     */
    private long lastNotifiedTimestamp = -1;


    public TimelineTextureView(Context context) {
        super(context);
        // Both constructors share init, so paints, the bitmap and the surface listener exist
        // before the first frame can be drawn.
        init();
    }

    public TimelineTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // The indicator bitmap is decoded once here and later stretched to the view height on
        // every frame.
        indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.player_timeline_indicator);
        mGestureDetector = new GestureDetector(getContext(), gestureListener);
        initPaints();

        // Drawing can only start once the SurfaceTexture exists, so the drawing thread's lifetime
        // is tied to these callbacks rather than to attach and detach.
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The size is known here for the first time; resetZoomLevel needs it to derive the
                // zoom bounds and the default scale.
                viewWidth = width;
                viewHeight = height;
                LogUtils.dTag(TAG, "onSurfaceTextureAvailable viewWidth=" + viewWidth + " viewHeight=" + viewHeight);

                // 初始化缩放比例
                resetZoomLevel();

                // 启动绘制线程
                drawingThread = new DrawingThread();
                // running must be set before start, otherwise the run loop would exit at once.
                drawingThread.setRunning(true);
                drawingThread.start();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                LogUtils.dTag(TAG, "onSurfaceTextureSizeChanged width=" + width + " height=" + height);

                viewWidth = width;
                viewHeight = height;
                // Same bound formulas as resetZoomLevel, but the current zoom level is kept
                // instead of being reset.
                MAX_PIXELS_PER_SECOND = (float) viewWidth / (zoomLevels.get(0).secondsPerGrid * zoomLevels.get(0).gridCount);
                MIN_PIXELS_PER_SECOND = viewWidth / (zoomLevels.get(zoomLevels.size() - 1).secondsPerGrid * zoomLevels.get(zoomLevels.size() - 1).gridCount);

                // 旋转之后校准一下比例
                float timelineDurationSec = lastVisibleDurationSec;
                // Keeps the same seconds visible after a rotation. For example, 2400 s seen on a
                // 1080 px width becomes 2160/2400 = 0.9 px/s on a 2160 px width.
                if (timelineDurationSec > 0) {
                    mPixelsPerSecond = (float) viewWidth / timelineDurationSec;
                }
                else {
                    // No frame has been drawn yet, so the default scale of the current level is
                    // used: 20 tick intervals across the width.
                    mPixelsPerSecond = (float) viewWidth / (zoomLevels.get(mZoomLevelIndex).secondsPerGrid * 20);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                LogUtils.dTag(TAG, "onSurfaceTextureDestroyed()");
                // The thread is read into a local so it can be null-checked before it is stopped.
                DrawingThread thread = drawingThread;
                if (thread != null) {
                    thread.setRunning(false);
                    try {
                        // Waits for the loop to finish its current lockCanvas/unlockCanvasAndPost
                        // cycle before the texture is released.
                        drawingThread.join();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                // Returning true lets the TextureView release the SurfaceTexture now that drawing
                // has stopped.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        // 时间刻线画笔
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(ResourceUtil.getColor(getContext(), R.color.timeline_tick));
        tickPaint.setStrokeWidth(2f);

        // 时间刻线上方的时间数字
        tickTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickTextPaint.setColor(ResourceUtil.getColor(getContext(), R.color.timeline_tick));
        tickTextPaint.setTextSize(24f);

        // 时间泡背景
        bubbleBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubbleBgPaint.setColor(ResourceUtil.getColor(getContext(), R.color.timeline_time_bubble_bg));

        // 时间泡文字
        bubbleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubbleTextPaint.setColor(ResourceUtil.getColor(getContext(), R.color.timeline_time_bubble_text));
        bubbleTextPaint.setTextSize(24f);
        // Must run after bubbleTextPaint is created, because the width is measured with that
        // paint.
        updateTimeBubbleWidth();

        // 进度条颜色
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.BLACK);
        progressPaint.setStrokeWidth(3f);

        // 事件背景色画笔
        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.FILL);
        // With anti-aliasing off, the integer-aligned event runs get hard edges, and neighbouring
        // runs of different colors do not blend into a third color.
        highlightPaint.setAntiAlias(false);  // 关闭抗锯齿
        highlightPaint.setDither(false);     // 关闭抖动
        highlightPaint.setFilterBitmap(false); // 关闭位图过滤
        highlightPaint.setAlpha(255);        // 确保完全不透明
    }

    /**
     * 根据时间格式更新时间泡宽度
     */
    private void updateTimeBubbleWidth() {
        // Returns early if called before initPaints has created the paint.
        if (bubbleTextPaint == null) {
            return;
        }

        // 以最长时间格式测量(24h: "23:59:59" / 12h: "12:59:59 PM")
        String sample = DateUtil.isDevice24Hour(getDeviceTimeFormat()) ? "23:59:59" : "12:59:59 PM";
        // Width of the longer time format in the bubble's text size; adding 10 px padding on each
        // side gives TIME_BUBBLE_WIDTH_MAX.
        float sampleW = bubbleTextPaint.measureText(sample);

        // 总宽度 = 样本宽度 + 两侧内边距
        TIME_BUBBLE_WIDTH_MAX = sampleW + TIME_BUBBLE_PADDING * 2;
    }

    /**
     * 重置缩放比例
     */
    private void resetZoomLevel() {
        // The finest level's span sets the largest px/s and the coarsest level's span sets the
        // smallest, so pinch zoom stays within the configured levels.
        MAX_PIXELS_PER_SECOND = (float) viewWidth / (zoomLevels.get(0).secondsPerGrid * zoomLevels.get(0).gridCount);
        MIN_PIXELS_PER_SECOND = viewWidth / (zoomLevels.get(zoomLevels.size() - 1).secondsPerGrid * zoomLevels.get(zoomLevels.size() - 1).gridCount);
        mZoomLevelIndex = 4;
        mZoomLevel = zoomLevels.get(mZoomLevelIndex);

        // The default view spans 20 tick intervals. For example, width 1200 with secondsPerGrid 60
        // gives 1200/(60*20) = 1 px/s.
        mPixelsPerSecond = (float) viewWidth / (zoomLevels.get(mZoomLevelIndex).secondsPerGrid * 20);
    }

    /**
     * 使事件色块缓存失效
     */
    private void invalidateEventRectCache() {
        // Puts every cache key out of reach of a real frame, so the next drawEventBars call
        // rebuilds the rects even if the new event list has the same size.
        lastEventViewportLeftWorldPx = Integer.MIN_VALUE;
        lastEventPixelsPerSecond = -1;
        lastEventDayStartTimestamp = Long.MIN_VALUE;
        lastEventDayEndTimestamp = Long.MIN_VALUE;
        lastEventCount = -1;
        lastEventScreenQuantize = false;
        lastCanvasWidth = -1;
        lastCanvasHeight = -1;
    }

    /**
     * 获取设备时间格式
     */
    private int getDeviceTimeFormat() {
        return 0;
    }

    private float timestampToWorldPx(long timestamp, float pixelsPerSecond) {
        // Seconds from day start times scale. For example, day start 1000, timestamp 1600 and 0.5
        // px/s give world x 300.
        return (float) (timestamp - mDayStartTimestamp) * pixelsPerSecond;
    }

    public void drawTimeline(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // 清空画布
        canvas.drawColor(ResourceUtil.getColor(getContext(), R.color.timeline_highlight_bg));

        // The center line is the playback position; the event bars and the bubble are placed
        // relative to it.
        float centerX = viewWidth / 2f;

        // 绘制事件色块
        synchronized (eventLock) {
            // The lock keeps setEventList from swapping allEvents or the day range while bars are
            // being built from them.
            drawEventBars(canvas, centerX);
        }

        // 绘制时间刻度线
        drawTicks(canvas);

        // 绘制进度指示条
        drawIndicatorBar(canvas);

        // 绘制时间泡（仅在滑动或缩放时显示）
        drawTimeBubble(canvas, centerX);

        // 记录本次可见总时长
        lastVisibleDurationSec = (float) viewWidth / mPixelsPerSecond;
    }

    /**
     * Needs allEvents sorted by start time, which setEventList does. The first search scans in
     * that order, since end times need not rise with it. The result is a new list, empty when
     * nothing overlaps.
     */
    private List<EventResult> getVisibleEvents(long startTimestamp, long endTimestamp) {
        int n = allEvents.size();
        if (n == 0) return new ArrayList<>();

        // 顺序查找第一个结束时间不早于startTimestamp的事件索引
        int startIndex = -1;
        // A linear scan, because end times are not sorted; it stops at the first event in start
        // order whose end reaches the window.
        for (int i = 0; i < n; i++) {
            if (allEvents.get(i).getEndTime() >= startTimestamp) {
                startIndex = i;
                break;
            }
        }

        // 二分查找最后一个开始时间不晚于endTimestamp的事件索引
        int endIndex = -1;
        int left = 0;
        int right = n - 1;
        // Binary search is valid for the start bound because the list is sorted by start time;
        // endIndex ends at the last event starting at or before endTimestamp.
        while (left <= right) {
            int mid = (left + right) / 2;
            EventResult ev = allEvents.get(mid);
            if (ev.getStTime() <= endTimestamp) {
                endIndex = mid;
                left = mid + 1;
            }
            else {
                right = mid - 1;
            }
        }

        // Widens the slice by one more event, which starts after endTimestamp, unless the search
        // already reached the last event.
        if (endIndex != -1 && endIndex < n - 1) {
            endIndex++;
        }
        // An empty result is returned when nothing ends after the window start, nothing starts
        // before its end, or the two bounds cross.
        if (startIndex == -1 || endIndex == -1 || startIndex > endIndex) return new ArrayList<>();

        // A copy is returned, so the caller can iterate without touching allEvents.
        return new ArrayList<>(allEvents.subList(startIndex, endIndex + 1));
    }

    private void drawTicks(Canvas canvas) {
        // Ticks are placed directly from the current time, scale and offset; they are not cached
        // like the event bars.
        float width = viewWidth;

        // 中心线对应的时间
        float centerX = width / 2f;

        // 当前缩放精度下的刻度秒数
        int interval = mZoomLevel.secondsPerGrid;
        // 大刻度（显示时间数字）的间隔为5个小刻度
        int largeIntervalSeconds = interval * 5;

        // 计算可视区域可见的时间范围，第一个刻度按刻度间隔对齐
        long firstTickTime = mDayStartTimestamp
                + (mCurrentTimestamp - (long) ((centerX - mScrollOffsetPx) / mPixelsPerSecond) - mDayStartTimestamp) / interval * interval;
        // One extra interval is added, so a tick just past the right edge is still drawn while it
        // scrolls in.
        long visibleEndTime = mCurrentTimestamp + (long) ((width - centerX + mScrollOffsetPx) / mPixelsPerSecond) + interval;

        // 绘制刻度线和标签
        for (long t = firstTickTime; t <= visibleEndTime; t += interval) {
            long startOfDay = mDayStartTimestamp;
            // Ticks outside the day range are skipped, which leaves blank space past midnight at
            // either end when scrolled to the edge.
            if (t < startOfDay || t > mDayEndTimestamp) continue;

            // 计算刻度位置
            float x = centerX + (t - mCurrentTimestamp) * mPixelsPerSecond - mScrollOffsetPx;

            // 是否为大刻度（大刻度显示数字）
            boolean isLargeTick = ((t - startOfDay) % largeIntervalSeconds == 0);

            // Tick lines are drawn up from the bottom edge: 60 px for large ticks and 30 px for
            // small ones, with labels 70 px above the bottom.
            float height = getHeight();

            // 绘制刻度线
            if (isLargeTick) {
                // 大刻度线
                canvas.drawLine(x, height - 60f, x, height, tickPaint);

                // 绘制时间标签（只在大刻度显示数字）
                long seconds = t - mDayStartTimestamp;
                // Labels are limited to 0..24 h after day start.
                if (seconds >= 0 && seconds <= 24 * 3600) {
                    String label = formatTimelineTime(t, false);
                    // At a 5-second grid, minute labels would repeat, so seconds are added to the
                    // label.
                    if (mZoomLevel.secondsPerGrid == 5) {
                        label = formatTimelineTime(t, true);
                    }
                    float textWidth = tickTextPaint.measureText(label);
                    // The label is centered horizontally on its tick by moving it left by half its
                    // measured width.
                    canvas.drawText(label, x - textWidth / 2f, height - 70f, tickTextPaint);
                }
            }
            else {
                // 小刻度线
                canvas.drawLine(x, height - 30f, x, height, tickPaint);
            }
        }
    }

    /**
     * 格式化时间显示，支持24小时制和12小时制切换
     */
    private String formatTimelineTime(long time, boolean isFormatSecond) {
        // Without device settings, the time is shown as an offset from day start rather than
        // converted through the device's time zone.
        if (device == null || device.deviceInfo == null || device.advancedSettings == null) {
            long seconds = time - mDayStartTimestamp;
            return isFormatSecond ? TimelineUtils.formatToHHMMSS(seconds) : TimelineUtils.formatToHHMM(seconds);
        }

        // Device time conversion adds getDeviceTimeDiff, which includes the daylight saving hour,
        // to the raw timestamp.
        return TimelineUtils.formatToDeviceTime(time, getDeviceTimeDiff(), getDeviceTimeFormat(), isFormatSecond);
    }

    /**
     * 获取设备时间差（包含夏令时）
     */
    private int getDeviceTimeDiff() {
        if (device != null && device.deviceInfo != null) {
            // enableDST is multiplied by 3600. For example, timeDiff 28800 with enableDST 1 gives
            // 32400.
            return device.deviceInfo.timeDiff + (device.deviceInfo.enableDST * 3600);
        }
        return 0;
    }

    /**
     * 绘制进度柱
     */
    private void drawIndicatorBar(Canvas canvas) {
        // With no decoded bitmap, the frame is drawn without an indicator.
        if (indicatorBitmap == null) return;

        int canvasWidth = getWidth();
        float canvasHeight = getHeight();
        // 指示条宽度为高度的0.104倍
        float itemWidth = canvasHeight * 0.104f;

        // 居中绘制
        float left = (canvasWidth - itemWidth) / 2f;
        float right = left + itemWidth;
        // The whole bitmap is stretched into a bar as tall as the view and 0.104 times its height
        // wide. For example, a height of 200 gives a 20.8 px bar centered on the view.
        Rect srcRect = new Rect(0, 0, indicatorBitmap.getWidth(), indicatorBitmap.getHeight());
        RectF dstRect = new RectF(left, 0, right, canvasHeight);
        canvas.drawBitmap(indicatorBitmap, srcRect, dstRect, null);
    }

    /**
     * One horizontal run of identical color in screen pixels, spanning the full view height, as
     * produced by appendPixelRuns.
     */
    public class ColoredRect {
        public Rect rect;
        public int color;

        public ColoredRect(Rect rect, int color) {
            this.rect = rect;
            this.color = color;
        }
    }

    /**
     * An event clipped to the day, with start and end in world pixels at the scale used for the
     * frame being built.
     */
    public class EventSpan {
        public EventResult event;
        public float startPx;
        public float endPx;

        public EventSpan(EventResult event, float startPx, float endPx) {
            this.event = event;
            this.startPx = startPx;
            this.endPx = endPx;
        }
    }

    /**
     * A null event or a null type gets the background color, so such events blend into the cleared
     * canvas.
     */
    private int getEventColor(EventResult event) {
        if (event == null || event.getEventType() == null) {
            return ResourceUtil.getColor(getContext(), R.color.timeline_highlight_bg);
        }

        // Spaces are removed from the type before the color lookup, matching how priority and the
        // playing checks compare types.
        return TimelineUtils.getEventColor(getContext(), event.getEventType().replace(" ", ""));
    }

    /**
     * 像素优先级
     */
    private static final int BASE_EVENT_PIXEL_PRIORITY = 10;// 非优先展示的事件
    /**
     * Events of higher priority overwrite lower ones on shared pixels, so at coarse zoom a short
     * important event is not covered by a long ordinary one.
     */
    private static final int IMPORTANT_EVENT_PIXEL_PRIORITY = 20;// 优先展示的事件
    /**
     * No event fill can reach this priority, so a separator pixel stays empty once it is cleared.
     */
    private static final int SEPARATOR_PIXEL_PRIORITY = Integer.MAX_VALUE;
    /**
     * Start value for every pixel, so any event fill can claim an untouched pixel.
     */
    private static final int EMPTY_PIXEL_PRIORITY = Integer.MIN_VALUE;

    /**
     * Records which rasterizer built the cached rects, so switching between zooming and not
     * zooming forces a rebuild.
     */
    private boolean lastEventScreenQuantize = false;

    /**
     * Groups consecutive filled pixels of the same color into rectangles. For example, colors
     * A,A,B then an empty pixel give [0,2) in A and [2,3) in B.
     */
    private void appendPixelRuns(int[] colors, boolean[] filled) {
        int runStart = -1;
        int runColor = 0;

        // The loop runs one index past the end, treating it as empty, so a run that reaches the
        // right edge is still closed and added.
        for (int x = 0; x <= colors.length; x++) {
            boolean filledPixel = x < colors.length && filled[x];
            int currentColor = filledPixel ? colors[x] : 0;

            // A run ends at an empty pixel or at a color change; the color-change case then starts
            // a new run at the same x.
            if (!filledPixel || (runStart >= 0 && currentColor != runColor)) {
                if (runStart >= 0) {
                    visibleEventRectsTemp.add(new ColoredRect(new Rect(runStart, 0, x, viewHeight), runColor));
                    runStart = -1;
                }
            }

            // Starting a run stores its color, which later pixels are compared against.
            if (filledPixel && runStart < 0) {
                runStart = x;
                runColor = currentColor;
            }

        }
    }

    /**
     * Clips the range to the canvas, then paints only pixels whose current priority is not higher.
     * Ties go to the later call, so later events win among equals.
     */
    private void fillPixelRange(int[] colors, int[] priorities, boolean[] filled, int startX, int endX, int color, int priority) {
        int from = Math.max(0, startX);
        int to = Math.min(colors.length, endX);
        if (from >= to) {
            return;
        }
        for (int x = from; x < to; x++) {
            if (priority >= priorities[x]) {
                colors[x] = color;
                priorities[x] = priority;
                filled[x] = true;
            }
        }
    }

    /**
     * Marks pixels as empty and raises their priority, so fills of lower priority that come later
     * cannot repaint them.
     */
    private void clearPixelRange(int[] priorities, boolean[] filled, int startX, int endX, int priority) {
        int from = Math.max(0, startX);
        int to = Math.min(priorities.length, endX);
        if (from >= to) {
            return;
        }
        for (int x = from; x < to; x++) {
            // 当前区间不低于像素点权重时，清空填充色
            if (priority >= priorities[x]) {
                // The priority is stored even though nothing is drawn, which is what blocks later
                // fills.
                priorities[x] = priority;
                filled[x] = false;
            }
        }
    }

    /**
     * Used while zooming: each span is rounded relative to the fractional viewport left edge, so
     * bars follow the scale exactly in screen space.
     */
    private void buildScreenPixelDrawRects(List<EventSpan> spans, int canvasWidth, float leftWorldFloat) {
        if (canvasWidth <= 0 || viewHeight <= 0 || spans.isEmpty()) {
            return;
        }

        // One slot per screen column: the winning color, its priority, and whether it is filled.
        int[] colors = new int[canvasWidth];
        int[] priorities = new int[canvasWidth];
        boolean[] filled = new boolean[canvasWidth];
        // The other arrays keep Java defaults: color 0 and not filled.
        Arrays.fill(priorities, EMPTY_PIXEL_PRIORITY);

        EventSpan previousSpan = null;
        Rect previousRect = null;
        int previousColor = 0;
        int previousPriority = BASE_EVENT_PIXEL_PRIORITY;

        // Spans arrive in start order, so each one is compared only with the span just before it.
        for (EventSpan span : spans) {
            Rect rect = buildStableScreenEventRect(span, leftWorldFloat);
            int color = getEventColor(span.event);
            int priority = getEventPixelPriority(span.event);

            // Rounding can open or close gaps that the true pixel positions do not have; these two
            // branches restore what the true gap shows.
            if (previousSpan != null && previousRect != null) {
                float gapPx = span.startPx - previousSpan.endPx;
                // The true gap is at most 1 px but the rounded rects are apart, so the hole is
                // filled with the previous event's color and priority to show one continuous bar.
                if (gapPx <= EVENT_CONNECT_GAP_PX && rect.left - previousRect.right > 0) {
                    fillPixelRange(colors, priorities, filled, previousRect.right, rect.left, previousColor, previousPriority);
                }
                else if (gapPx > EVENT_CONNECT_GAP_PX && rect.left - previousRect.right <= 0) {
                    // The true gap is over 1 px but the rounded rects touch, so one pixel is
                    // forced empty. For example, previous [10,14) and next left 13 give min(12,13)
                    // = 12, then max(10,12) = 12.
                    int separatorX = Math.max(previousRect.left, Math.min(rect.left - 1, previousRect.right - 1));
                    clearPixelRange(priorities, filled, separatorX, separatorX + 1, SEPARATOR_PIXEL_PRIORITY);
                }
            }

            // The current span is painted after the separator is cleared, so the separator
            // survives because of its higher priority.
            fillPixelRange(colors, priorities, filled, rect.left, rect.right, color, priority);
            previousSpan = span;
            previousRect = rect;
            previousColor = color;
            previousPriority = priority;
        }
        // Turns the per-pixel result into runs in visibleEventRectsTemp.
        appendPixelRuns(colors, filled);
    }


    /**
     * Used when not zooming: spans are rounded in world pixels before subtracting the integer
     * viewport left edge, so bar edges keep their positions relative to each other as the view
     * scrolls.
     */
    private void buildPixelDrawRects(List<EventSpan> spans, int canvasWidth, int offsetX) {
        if (canvasWidth <= 0 || viewHeight <= 0 || spans.isEmpty()) {
            return;
        }

        int[] colors = new int[canvasWidth];
        int[] priorities = new int[canvasWidth];
        boolean[] filled = new boolean[canvasWidth];
        Arrays.fill(priorities, EMPTY_PIXEL_PRIORITY);

        EventSpan previousSpan = null;
        Rect previousRect = null;
        int previousColor = 0;
        int previousPriority = BASE_EVENT_PIXEL_PRIORITY;

        for (EventSpan span : spans) {
            // World rects stay the same from frame to frame at a fixed scale, so the only thing
            // that changes while scrolling is offsetX.
            Rect rect = buildStableWorldEventRect(span);
            int color = getEventColor(span.event);
            int priority = getEventPixelPriority(span.event);

            if (previousSpan != null && previousRect != null) {
                float gapPx = span.startPx - previousSpan.endPx;
                if (gapPx <= EVENT_CONNECT_GAP_PX && rect.left - previousRect.right > 0) {
                    // Same connection rule as the screen version, with world x moved into canvas
                    // columns by offsetX.
                    fillPixelRange(colors, priorities, filled, previousRect.right - offsetX, rect.left - offsetX, previousColor, previousPriority);
                }
                else if (gapPx > EVENT_CONNECT_GAP_PX && rect.left - previousRect.right <= 0) {
                    int separatorX = Math.max(previousRect.left, Math.min(rect.left - 1, previousRect.right - 1));
                    // The separator is chosen in world pixels and then moved, so it stays on the
                    // same world pixel during a scroll.
                    clearPixelRange(priorities, filled, separatorX - offsetX, separatorX + 1 - offsetX, SEPARATOR_PIXEL_PRIORITY);
                }
            }

            // fillPixelRange clips the moved range to the canvas, so spans partly off-screen are
            // drawn only in part.
            fillPixelRange(colors, priorities, filled, rect.left - offsetX, rect.right - offsetX, color, priority);
            previousSpan = span;
            previousRect = rect;
            previousColor = color;
            previousPriority = priority;
        }

        appendPixelRuns(colors, filled);
    }

    /**
     * Rounds the start relative to the viewport and rounds the width on its own, so a bar keeps
     * its width while its position changes by fractions of a pixel.
     */
    private Rect buildStableScreenEventRect(EventSpan span, float leftWorldFloat) {
        int left = Math.round(span.startPx - leftWorldFloat);
        // Short events are widened to 2 px. For example, a 5 s event at 0.05 px/s rounds to 0 and
        // is drawn 2 px wide.
        int width = Math.max(MIN_EVENT_DRAW_WIDTH_PX, Math.round(span.endPx - span.startPx));
        return new Rect(left, 0, left + width, viewHeight);
    }

    /**
     * Same width rule as the screen version, but the left edge is rounded in world pixels.
     */
    private Rect buildStableWorldEventRect(EventSpan span) {
        int leftWorld = Math.round(span.startPx);
        int width = Math.max(MIN_EVENT_DRAW_WIDTH_PX, Math.round(span.endPx - span.startPx));
        return new Rect(leftWorld, 0, leftWorld + width, viewHeight);
    }

    /**
     * A null event is treated as ordinary; a null type becomes an empty string and is treated as
     * important.
     */
    private int getEventPixelPriority(EventResult event) {
        if (event == null) {
            return BASE_EVENT_PIXEL_PRIORITY;
        }

        String eventType = "";
        if (event.getEventType() != null) {
            eventType = event.getEventType().replace(" ", "");
        }

        // Only types "d" and "1" get the base priority; every other type string is important.
        return ("d".equals(eventType) || "1".equals(eventType)) ? BASE_EVENT_PIXEL_PRIORITY : IMPORTANT_EVENT_PIXEL_PRIORITY;
    }

    /**
     * World x at the screen's left edge. For example, world center 1800, offset 0 and centerX 540
     * give 1260.
     */
    private float getViewportLeftWorldFloat(long currentTimestamp, float pixelsPerSecond, float scrollOffsetPx, float centerX) {
        return timestampToWorldPx(currentTimestamp, pixelsPerSecond) + scrollOffsetPx - centerX;
    }

    /**
     * 事件色条绘制 - 支持所有类型事件
     */
    private static final float VISIBLE_EVENT_MARGIN_PX = 1.0f;
    /**
     * Lower bound on a drawn bar's width in pixels, applied before priority filling.
     */
    private static final int MIN_EVENT_DRAW_WIDTH_PX = 2;

    private Paint highlightPaint;
    /**
     * Guards allEvents, the day range and the cached rects between setEventList and the drawing
     * thread.
     */
    private final Object eventLock = new Object();
    /**
     * Inputs of the last rect rebuild; drawEventBars reuses the cached rects only when all of them
     * match the current frame.
     */
    private int lastEventViewportLeftWorldPx = Integer.MIN_VALUE;
    private float lastEventPixelsPerSecond = -1;
    private long lastEventDayStartTimestamp = Long.MIN_VALUE;
    private long lastEventDayEndTimestamp = Long.MIN_VALUE;
    private int lastEventCount = -1;
    private int lastCanvasWidth = -1;
    private int lastCanvasHeight = -1;

    /**
     * Builds the screen runs for visible events, or reuses the cached runs if nothing that affects
     * them has changed, then paints them.
     */
    private void drawEventBars(Canvas canvas, float centerX) {
        // The touch-driven fields are copied once, so the whole frame uses one consistent time,
        // scale and offset even if a gesture changes them meanwhile.
        long currentTimestamp = mCurrentTimestamp;
        float pixelsPerSecond = mPixelsPerSecond;
        float scrollOffsetPx = mScrollOffsetPx;
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        if (pixelsPerSecond <= 0 || canvasWidth <= 0 || canvasHeight <= 0) {
            return;
        }

        float leftWorldFloat = getViewportLeftWorldFloat(currentTimestamp, pixelsPerSecond, scrollOffsetPx, centerX);
        int viewportLeftWorld = Math.round(leftWorldFloat);
        // While a pinch is active the fractional screen rasterizer is used; otherwise the
        // world-pixel one keeps edges fixed while scrolling.
        boolean screenQuantizeForUi = isZooming;
        // The viewport is compared after rounding, so scrolling by less than half a pixel does not
        // trigger a rebuild. The event count is compared rather than the list itself, so
        // setEventList resets these keys.
        boolean canUseCache = viewportLeftWorld == lastEventViewportLeftWorldPx
                && Float.compare(pixelsPerSecond, lastEventPixelsPerSecond) == 0
                && mDayStartTimestamp == lastEventDayStartTimestamp
                && mDayEndTimestamp == lastEventDayEndTimestamp
                && allEvents.size() == lastEventCount
                && screenQuantizeForUi == lastEventScreenQuantize
                && canvasWidth == lastCanvasWidth
                && canvasHeight == lastCanvasHeight;

        // A cache hit repaints the stored runs without querying events.
        if (canUseCache) {
            drawCachedRects(canvas);
            return;
        }

        // Clears the buffer that becomes visible after the swap below.
        visibleEventRectsTemp.clear();
        // 5 px margin on each side, so events just off-screen are still found and joined with
        // their neighbours.
        int paddingPx = (int) Math.ceil(VISIBLE_EVENT_MARGIN_PX) + 4;
        // Converts the padded pixel window to timestamps. For example, left 1260 at 0.5 px/s gives
        // floor(1255/0.5) = 2510 s after day start.
        long startTimestamp = mDayStartTimestamp + (long) Math.floor((leftWorldFloat - paddingPx) / pixelsPerSecond);
        long endTimestamp = mDayStartTimestamp + (long) Math.ceil((leftWorldFloat + canvasWidth + paddingPx) / pixelsPerSecond);
        List<EventResult> visibleEvents = getVisibleEvents(startTimestamp, endTimestamp);
        List<EventSpan> eventSpans = new ArrayList<>(visibleEvents.size());

        // Each event is clipped to the day range, so parts before day start or after day end are
        // not drawn.
        for (EventResult event : visibleEvents) {
            long displayStart = Math.max(event.getStTime(), mDayStartTimestamp);
            long displayEnd = Math.min(event.getEndTime(), mDayEndTimestamp);
            // Events lying completely outside the day are dropped; an event that collapses to one
            // second is kept and later widened to 2 px.
            if (displayEnd < displayStart) {
                continue;
            }

            float startPx = timestampToWorldPx(displayStart, pixelsPerSecond);
            float endPx = timestampToWorldPx(displayEnd, pixelsPerSecond);
            eventSpans.add(new EventSpan(event, startPx, endPx));
        }

        // The choice of rasterizer must match lastEventScreenQuantize, which is stored below with
        // the other cache keys.
        if (screenQuantizeForUi) {
            buildScreenPixelDrawRects(eventSpans, canvasWidth, leftWorldFloat);
        }
        else {
            buildPixelDrawRects(eventSpans, canvasWidth, viewportLeftWorld);
        }

        // Swapping the lists makes the new runs visible and keeps the old list for reuse as
        // scratch space.
        List<ColoredRect> tempRects = visibleEventRects;
        visibleEventRects = visibleEventRectsTemp;
        visibleEventRectsTemp = tempRects;
        // The cache keys are stored only after a complete rebuild, so the next frame can reuse
        // these runs.
        lastEventViewportLeftWorldPx = viewportLeftWorld;
        lastEventPixelsPerSecond = pixelsPerSecond;
        lastEventDayStartTimestamp = mDayStartTimestamp;
        lastEventDayEndTimestamp = mDayEndTimestamp;
        lastEventCount = allEvents.size();
        lastEventScreenQuantize = screenQuantizeForUi;
        lastCanvasWidth = canvasWidth;
        lastCanvasHeight = canvasHeight;

        drawCachedRects(canvas);
    }

    /**
     * Paints each stored run with the shared highlightPaint, changing only its color per run.
     */
    private void drawCachedRects(Canvas canvas) {
        long startTime = System.currentTimeMillis();
        for (ColoredRect cr : visibleEventRects) {
            Rect r = cr.rect;

            // highlightPaint is shared, so the color must be set before every run.
            highlightPaint.setColor(cr.color);

            long drawRectStart = System.nanoTime();

            // 绘制矩形
            canvas.drawRect(r.left, r.top, r.right, r.bottom, highlightPaint);

            if (r.right < 0 || r.left > viewWidth) {
                // 矩形完全在屏幕外
                long skipEnd = System.nanoTime();
                continue;
            }

            long drawRectEnd = System.nanoTime();

        }
    }

    /**
     * 绘制时间泡（仅在滑动或缩放时显示）
     */
    private void drawTimeBubble(Canvas canvas, float centerX) {
        // The bubble shows only during interaction; otherwise the indicator alone marks the
        // current position.
        if (!isDragging && !isZooming) {
            return;
        }

        // 时间泡背景
        float bubbleLeft = centerX - TIME_BUBBLE_WIDTH_MAX / 2;
        float bubbleRight = centerX + TIME_BUBBLE_WIDTH_MAX / 2;
        float bubbleTop = 10f;
        float bubbleBottom = 60f;

        // 基于当前中心时间和滚动偏移量计算中心线时间
        long centerTime = mCurrentTimestamp + (long) (mScrollOffsetPx / mPixelsPerSecond);

        // 绘制圆角矩形背景
        RectF bubbleRect = new RectF(bubbleLeft, bubbleTop, bubbleRight, bubbleBottom);
        // The bubble is a 50 px tall rounded rectangle centered on the indicator line, 10 px below
        // the top.
        canvas.drawRoundRect(bubbleRect, 15f, 15f, bubbleBgPaint);

        // 绘制精确时间文字
        String timeString = formatTimelineTime(centerTime, true);

        // The text starts after the left padding at a fixed 45 px baseline inside the bubble.
        canvas.drawText(timeString, bubbleLeft + TIME_BUBBLE_PADDING, 45f, bubbleTextPaint);
    }

    /**
     * 绘制时间泡（调试用，显示当前时间）
     */
    private void drawTimeBubbleDebug(Canvas canvas, float centerX) {
        // 时间泡背景
        float bubbleLeft = centerX - TIME_BUBBLE_WIDTH_MAX / 2;
        float bubbleRight = centerX + TIME_BUBBLE_WIDTH_MAX / 2;
        float bubbleTop = 10f;
        float bubbleBottom = 60f;

        // 绘制圆角矩形背景
        RectF bubbleRect = new RectF(bubbleLeft, bubbleTop, bubbleRight, bubbleBottom);
        canvas.drawRoundRect(bubbleRect, 15f, 15f, bubbleTextPaint);

        // 绘制当前时间文字
        String timeString = formatTimelineTime(mCurrentTimestamp, true);

        canvas.drawText(timeString, bubbleLeft + TIME_BUBBLE_PADDING, 45f, bubbleTextPaint);
    }

    /**
     * 手势监听器
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Returning true from onDown is required for GestureDetector to report later onScroll
        // events for this gesture.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            // 只有单指滑动并且不是缩放时才处理滑动事件
            if (e2.getPointerCount() == 1 && !isZooming) {
                // Marking the drag blocks pinch handling until release and makes ACTION_UP commit
                // a seek.
                isDragging = true;

                // 更新滚动偏移量
                float next = mScrollOffsetPx + dx;
                // dx is the previous position minus the current one, so dragging left increases
                // the offset and moves the center toward later times.
                mScrollOffsetPx = next;

                // 边界检查：防止滑动超出当天范围
                long centerTime = mCurrentTimestamp;
                float pixelsPerSecond = mPixelsPerSecond;

                // 计算当天起始时间和结束时间对应的像素位置
                float dayStartPixelOffset = (centerTime - mDayStartTimestamp) * pixelsPerSecond;
                // The limits keep the time under the center inside the day. For example, center
                // 3600 s after day start at 0.5 px/s gives a minimum offset of -1800 px.
                float dayEndPixelOffset = (mDayEndTimestamp - centerTime) * pixelsPerSecond;
                // 计算最大和最小可滑动的偏移量
                float maxOffset = dayEndPixelOffset;
                float minOffset = -dayStartPixelOffset;

                // 如果超出范围，重置到边界
                if (next < minOffset) {
                    // Clamping the offset, not the finger movement, lets the timeline stop at
                    // midnight while the finger keeps moving.
                    mScrollOffsetPx = minOffset;
                }

                // Checked against the offset after the lower clamp, so at most one bound applies.
                if (mScrollOffsetPx > maxOffset) {
                    mScrollOffsetPx = maxOffset;
                }
            }
            return true;
        }
    };

    /**
     * 滑动/缩放统一逻辑
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 首先让手势检测器处理单指滑动
        boolean gestureHandled = mGestureDetector.onTouchEvent(event);

        final int actionMasked = event.getActionMasked();
        // Pinch zoom needs exactly two pointers and no ongoing drag, so a drag that gains a second
        // finger keeps scrolling.
        int pointerCount = event.getPointerCount();

        // 双指事件：任何类型的双指事件都标记为缩放状态，避免误判为滑动
        if (pointerCount == 2 && !isDragging) {
            // 计算双指间距
            float x1 = event.getX(0);
            float y1 = event.getY(0);
            float x2 = event.getX(1);
            float y2 = event.getY(1);
            // The current distance between the two fingers; the ratio of successive distances
            // drives the zoom.
            float currentSpan = (float) Math.hypot(x2 - x1, y2 - y1);

            // 开始缩放操作
            if (!isZooming) {
                // The first two-finger event only records the span, so the scale does not jump at
                // the start.
                isZooming = true;
                lastSpan = currentSpan;
            }
            else {
                // Relative scaling: a span growing from 200 to 220 px multiplies px/s by 1.1, for
                // example from 0.5 to 0.55.
                float scaleFactor = currentSpan / lastSpan;
                mPixelsPerSecond *= scaleFactor;
                // Clamping keeps the visible duration between the finest and the coarsest zoom
                // level.
                if (mPixelsPerSecond < MIN_PIXELS_PER_SECOND) {
                    mPixelsPerSecond = MIN_PIXELS_PER_SECOND;
                }
                else if (mPixelsPerSecond > MAX_PIXELS_PER_SECOND) {
                    mPixelsPerSecond = MAX_PIXELS_PER_SECOND;
                }

                // May step to a neighbouring level and snap px/s to it, so ticks stay regular.
                handleZoomAutoSwitch();
                // 重置滚动偏移量为0，确保时间轴中心在指示线位置
                mScrollOffsetPx = 0f;

                // Updating the span after each step makes the next ratio incremental.
                lastSpan = currentSpan;
                isZooming = true;
            }
        }

        // Release or cancel ends both gestures; only a drag commits a seek.
        if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
            if (isDragging) {
                isDragging = false;
                // Commits the dragged offset as a new playback position before isDragging lets
                // playback updates move the view again.
                actionUpCheckSeek();
            }
            if (isZooming) {
                isZooming = false;
                lastSpan = -1f;
            }
        }

        // onDown returning true makes gestureHandled true during gestures, so the view keeps
        // receiving the rest of the events.
        return gestureHandled || super.onTouchEvent(event);
    }

    /**
     * 缩放逻辑，自动切换缩放比
     */
    private void handleZoomAutoSwitch() {
        // 计算当前屏幕能显示的总秒数
        float durationSec = (float) viewWidth / mPixelsPerSecond;
        // Compared with the current level's span in seconds to decide whether to move one level up
        // or down.
        ZoomLevel cur = zoomLevels.get(mZoomLevelIndex);
        float curDurationSec = cur.secondsPerGrid * cur.gridCount;

        // 缩小到前一级（时间范围变小比例变大），则切换到更精细的缩放级别
        if (durationSec < curDurationSec && mZoomLevelIndex > 0) {
            ZoomLevel prev = zoomLevels.get(mZoomLevelIndex - 1);
            // Moves to the finer level only once the visible time is at or below that level's full
            // span, so small pinches near a boundary do not flip levels.
            if (durationSec <= prev.secondsPerGrid * prev.gridCount) {
                mZoomLevelIndex--;
                mZoomLevel = zoomLevels.get(mZoomLevelIndex);
                // Snaps the scale to exactly the new level's span. For example, width 1000 and a
                // span of 150 s give 6.67 px/s.
                mPixelsPerSecond = viewWidth / (mZoomLevel.secondsPerGrid * mZoomLevel.gridCount);
            }
        }
        // 放大到后一级（时间范围变大比例变小），则切换到更粗略的缩放级别
        else if (durationSec > curDurationSec && mZoomLevelIndex < zoomLevels.size() - 1) {
            ZoomLevel next = zoomLevels.get(mZoomLevelIndex + 1);
            // Moves to the coarser level once the visible time reaches its full span; each call
            // moves at most one level.
            if (durationSec >= next.secondsPerGrid * next.gridCount) {
                mZoomLevelIndex++;
                mZoomLevel = zoomLevels.get(mZoomLevelIndex);
                // After the snap the new level's span fills the width exactly, and drawTicks uses
                // its secondsPerGrid from the next frame on.
                mPixelsPerSecond = viewWidth / (mZoomLevel.secondsPerGrid * mZoomLevel.gridCount);
            }
        }
    }

    /**
     * 松开后检查是否 seek 到过期/无效事件
     */
    private void actionUpCheckSeek() {
        // Also sets the offset to 0, so from here the center shows the new timestamp directly.
        mCurrentTimestamp = calculateSeekTimestamp();

        // 校验 mCurrentTimestamp 是否落在某个事件的 [stTime, endTime] 区间
        boolean validEventFound = false;
        // A drop inside any event's closed interval is kept as it is.
        for (EventResult event : allEvents) {
            if (mCurrentTimestamp >= event.getStTime() && mCurrentTimestamp <= event.getEndTime()) {
                validEventFound = true;
                break;
            }
        }

        // 如果当前时间点不在任何事件时段内，将其调整到后面最近的一个事件的开始
        if (!validEventFound) {
            // A drop between events moves forward to the next event start. For example, with
            // events [100,200] and [500,600], a drop at 300 moves to 500.
            EventResult nextEvent = null;
            for (EventResult event : allEvents) {
                if (event.getStTime() > mCurrentTimestamp) {
                    nextEvent = event;
                    break;
                }
            }
            if (nextEvent != null) {
                mCurrentTimestamp = nextEvent.getStTime();
            }
        }

        // Seeks if any event still ends at or after the position. A drop at 700 in that example
        // finds none, and playback is stopped instead.
        for (EventResult event : allEvents) {
            if (mCurrentTimestamp <= event.getEndTime()) {
                String s = formatTimelineTime(mCurrentTimestamp, true);
                LogUtils.dTag(TAG, " ACTION_UP mCurrentTimestamp=" + mCurrentTimestamp + " s=" + s);
                seekToTimestamp(mCurrentTimestamp);
                return;
            }
        }

        // 后面没有事件了，停止当前录像播放
        LogUtils.dTag(TAG, "actionUpCheckSeek() 后面没有事件了    发 PlayerEventStopRecord");
        // device must be set here; getUid is called on it without a check.
        RxBus.getDefault().post(new PlayerEventStopRecord(device.getUid()));
        RxBus.getDefault().post(new PlayerEventVideoListEmpty(true));
        RxBus.getDefault().post(new PlayerEventFrameState(1));
    }

    /**
     * 根据拖动距离计算要跳转的时间戳
     */
    private long calculateSeekTimestamp() {
        // 将偏移像素量转换为秒数
        float dx = mScrollOffsetPx;
        // Converts the offset to seconds. For example, 90 px at 0.5 px/s is 180 s; the cast
        // truncates toward zero, so 0.9 s becomes 0.
        float seconds = dx / mPixelsPerSecond;
        // The result is clamped to the day range, and the offset is set to 0 so the view does not
        // apply it twice.
        long timestamp = (long) seconds;

        // 基于中心时间计算新的时间戳
        long newTimestamp = mCurrentTimestamp + timestamp;

        // 边界处理：限制在当天范围内
        newTimestamp = Math.max(mDayStartTimestamp, Math.min(mDayEndTimestamp, newTimestamp));

        // 重置滚动偏移量
        mScrollOffsetPx = 0f;
        return newTimestamp;
    }

    /**
     * 跳转到指定时间戳播放
     */
    private void seekToTimestamp(long timestamp) {
        // No seek is posted without a device or without events.
        if (device != null) {
            if (allEvents != null && !allEvents.isEmpty()) {
                EventResult seekEvent = new EventResult();
                // Only the start time is set on the request, cast to int, so timestamps must fit
                // in an int.
                seekEvent.setStTime((int) timestamp);
                RxBus.getDefault().post(new TFFileEvent(seekEvent, 7));
            }
        }
    }

    /**
     * The container is created on first use, so subscriptions can be added again after
     * unregisterRxBus.
     */
    public void addSubscribe(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }

        mCompositeDisposable.add(disposable);
    }

    public void unregisterRxBus() {
        if (mCompositeDisposable != null) {
            // clear disposes the current subscriptions but keeps the container usable, so
            // registerRxBus can run again on the next attach.
            mCompositeDisposable.clear();
        }
    }

    public void registerRxBus() {
        addSubscribe(RxBus.getDefault()
                .toObservable(PlayerEventCtrlBarTopLandVisibility.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Visibility follows the control-bar event only in landscape and only for
                    // devices that DeviceUtil.isTimeline accepts.
                    if (device != null && ScreenUtils.isLandscape() && DeviceUtil.isTimeline(device.deviceInfo)) {
                        setVisibility(event.visibility);
                    }
                }));
    }

    /**
     * 设置当前时间并重绘（不触发滑动监听）
     */
    public void setCurrentTimeAndRedraw(long timestamp) {
        // Playback updates are ignored during gestures, so they do not move the timeline under the
        // user's fingers.
        if (isDragging || isZooming) {
            return;
        }

        // The stop check runs first, so a position at or past the end posts stop events without
        // moving the view.
        if (checkStopIfNeeded(timestamp)) {
            return;
        }

        // 确保中心时间在当天范围内
        if (timestamp >= mDayStartTimestamp && timestamp <= mDayEndTimestamp) {
            // No invalidate is needed: the drawing thread repaints on its next loop with the new
            // time.
            mCurrentTimestamp = timestamp;
            // Setting the offset to 0 makes the center show the reported position exactly.
            mScrollOffsetPx = 0f;

            // 检查高亮色块变化并发送相应事件
            checkAndNotifyPlayingEventChange();
        }
        else {
            LogUtils.dTag(TAG, " setCurrentTimeAndRedraw() out of range  timestamp=" + timestamp + " mDayStartTimestamp=" + mDayStartTimestamp + " mDayEndTimestamp=" + mDayEndTimestamp);
        }
    }

    /**
     * 检查高亮色块变化并发送播放事件
     */
    private void checkAndNotifyPlayingEventChange() {
        // With no events there is nothing to mark as playing.
        if (allEvents == null || allEvents.isEmpty()) {
            return;
        }

        // 时间未变化则不处理
        if (mCurrentTimestamp == lastNotifiedTimestamp) {
            return;
        }

        // The first matching event in start order wins when events overlap.
        EventResult playingEvent = null;
        for (EventResult event : allEvents) {
            // The interval is closed [stTime, endTime] and type "d" is skipped. getEventType
            // must not be null here.
            if (mCurrentTimestamp >= event.getStTime() && mCurrentTimestamp <= event.getEndTime() && !"d".equals(event.getEventType().replace(" ", ""))) {
                playingEvent = event;
                break;
            }
        }

        LogDecoderUtils.dTag(TAG, "checkAndNotifyPlayingEventChange() mCurrentTimestamp=" + mCurrentTimestamp);
        if (playingEvent != null) {
            // On a change of event, every playing flag is cleared before the new event is marked,
            // so only one event carries them.
            if (playingEvent != currentPlayingEvent) {
                currentPlayingEvent = playingEvent;
                // lastNotifiedTimestamp is updated only in branches that handled a change, so a
                // time outside all events with nothing playing is checked again on each update.
                lastNotifiedTimestamp = mCurrentTimestamp;

                if (allEvents != null) {
                    for (EventResult event : allEvents) {
                        event.setPlay(false);
                        event.setPlaying(false);
                    }
                }

                currentPlayingEvent.setPlay(true);
                currentPlayingEvent.setPlaying(true);

                LogDecoderUtils.dTag(TAG, "checkAndNotifyPlayingEventChange() playing video changed to normal " + currentPlayingEvent.getDisplayTime());
                // Posted sticky, so a subscriber registering later still receives the current
                // playing event.
                RxBus.getDefault().postSticky(new TFFileEvent(currentPlayingEvent, 5));
            }
            else if (playingEvent == currentPlayingEvent) {
                // Staying inside the same event posts nothing, except at its exact end second
                // below.
                lastNotifiedTimestamp = mCurrentTimestamp;

                if (mCurrentTimestamp == currentPlayingEvent.getEndTime()) {
                    if (allEvents != null) {
                        for (EventResult event : allEvents) {
                            event.setPlay(false);
                            event.setPlaying(false);
                        }
                    }

                    // At the end second the event keeps play set but has playing cleared, and this
                    // state is posted.
                    currentPlayingEvent.setPlay(true);
                    currentPlayingEvent.setPlaying(false);

                    LogDecoderUtils.dTag(TAG, "checkAndNotifyPlayingEventChange() playing video end " + currentPlayingEvent.getDisplayTime());
                    RxBus.getDefault().postSticky(new TFFileEvent(currentPlayingEvent, 5));
                }
            }
        }
        else if (currentPlayingEvent != null) {
            // Leaving all events clears the current event before posting, so the sticky event
            // carries null.
            currentPlayingEvent = null;
            lastNotifiedTimestamp = mCurrentTimestamp;

            if (allEvents != null) {
                for (EventResult event : allEvents) {
                    event.setPlay(false);
                    event.setPlaying(false);
                }
            }

            LogDecoderUtils.dTag(TAG, "checkAndNotifyPlayingEventChange() playing video changed from normal to aov");
            RxBus.getDefault().postSticky(new TFFileEvent(currentPlayingEvent, 5));
        }
    }

    private boolean checkStopIfNeeded(long timestamp) {
        // Reaching or passing day end stops playback, and the position is not applied.
        if (timestamp >= mDayEndTimestamp) {
            LogUtils.dTag(TAG, "播到24:00时app调stop，以防止视频跨24点时设备端继续播放    发 PlayerEventStopRecord");
            RxBus.getDefault().post(new PlayerEventStopRecord(device.getUid()));
            RxBus.getDefault().post(new PlayerEventFrameState(1));
            return true;
        }
        // With no events only the day-end check applies.
        if (allEvents != null && !allEvents.isEmpty()) {
            // Uses the latest end among all events.
            long lastEndTime = Long.MIN_VALUE;
            for (EventResult event : allEvents) {
                lastEndTime = Math.max(lastEndTime, event.getEndTime());
            }
            // Stops only strictly after the latest end, so the final second of the last event
            // still plays.
            if (timestamp > lastEndTime) {
                LogUtils.dTag(TAG, "情况2：时间轴最后一个高亮播完调stop，以解决当天最后一个高亮在播时设备端生成了新视频后设备端继续播放新视频而对应时间轴上没有高亮    发 PlayerEventStopRecord");
                RxBus.getDefault().post(new PlayerEventStopRecord(device.getUid()));
                RxBus.getDefault().post(new PlayerEventFrameState(1));
                return true;
            }
        }
        return false;
    }

    /**
     * 设置事件数据并检查是否需要更新天数范围
     */
    public void setEventList(long dayStartTimestamp, long dayEndTimestamp, List<EventResult> events, int replayStTime) {
        LogUtils.dTag(TAG, "setEventList() startTimestamp=" + dayStartTimestamp + " endTimestamp=" + dayEndTimestamp + " events=" + events);
        LogUtils.dTag(TAG, "问题：T32aov行车-AP模式-进入卡回放-切超清列表-起播超清时-必现灰屏然后崩溃----原因：切列表起播没有调stop----解决：调下stop    发 PlayerEventStopRecord");
        // Every call stops current playback first, so device must already be set.
        RxBus.getDefault().post(new PlayerEventStopRecord(device.getUid()));
        RxBus.getDefault().post(new PlayerEventFrameState(1));
        // The caller's list is copied, so sorting does not change it; a null list becomes empty.
        List<EventResult> sortedEvents = events != null ? new ArrayList<>(events) : new ArrayList<>();
        // Sorting here is what getVisibleEvents, actionUpCheckSeek and the start-event search
        // below rely on.
        Collections.sort(sortedEvents, Comparator.comparingLong(new StartTimeExtractor()));
        // The list, the day range and the zoom are replaced in one locked step, so the drawing
        // thread never combines a new list with an old range.
        synchronized (eventLock) {
            allEvents = sortedEvents;
            // Moving to another day puts the position at its start; reloading the same day keeps
            // the current position.
            if (mDayStartTimestamp != dayStartTimestamp) {
                mCurrentTimestamp = dayStartTimestamp;
            }
            mDayStartTimestamp = dayStartTimestamp;
            mDayEndTimestamp = dayEndTimestamp;

            // 重置缩放级别为默认值
            resetZoomLevel();
            // Needed even when the list size is unchanged, since the cache compares only the size.
            invalidateEventRectCache();
        }

        // 确定要起播的事件
        EventResult targetEvent = null;

        // A positive replayStTime selects the event starting exactly at that second; if none
        // matches, nothing is posted.
        if (replayStTime > 0) {
            // 找到与 replayStTime 完全匹配的单一条数据
            targetEvent = allEvents.stream()
                    .filter(event -> event.getStTime() == replayStTime)
                    .findFirst()
                    .orElse(null);
        } else {
            // replayStTime 无效时按日期选择起播事件
            if (!allEvents.isEmpty()) {
                // The day is compared with today in the device's time zone, including daylight
                // saving time.
                long today = System.currentTimeMillis();
                DeviceInfo deviceInfo = device.deviceInfo;
                int todayStart = DateUtil.getTodayStartTimeOfDeviceTimeZone(today, deviceInfo.timeDiff + deviceInfo.enableDST * 3600);
                // Counts as today when day start falls in [todayStart, todayStart + 86400).
                if (mDayStartTimestamp >= todayStart && mDayStartTimestamp < todayStart + 86400) {
                    // 是今天
                    // 从后向前遍历找到最后一个非 "d" 类型的事件
                    for (int i = allEvents.size() - 1; i >= 0; i--) {
                        // Today starts from the latest-starting event of any type other than "d";
                        // these loops call replace on getEventType, so types must be non-null.
                        EventResult event = allEvents.get(i);
                        if (!"d".equals(event.getEventType().replace(" ", ""))) {
                            targetEvent = event;
                            break;
                        }
                    }
                    // If every event is of type "d", the earliest one is used.
                    if (targetEvent == null) {
                        for (EventResult event : allEvents) {
                            if ("d".equals(event.getEventType().replace(" ", ""))) {
                                targetEvent = event;
                                break;
                            }
                        }
                    }
                } else {
                    // 不是今天
                    for (EventResult event : allEvents) {
                        // For other days, the earliest event of a type other than "d" is used,
                        // with the earliest "d" event as fallback.
                        if (!"d".equals(event.getEventType().replace(" ", ""))) {
                            targetEvent = event;
                            break;
                        }
                    }
                    if (targetEvent == null) {
                        for (EventResult event : allEvents) {
                            if ("d".equals(event.getEventType().replace(" ", ""))) {
                                targetEvent = event;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (targetEvent != null) {
            // 发送起播事件
            LogUtils.dTag(TAG, "setEventList() 发送起播事件");
            // Posted once per call and only when a target was found.
            RxBus.getDefault().post(new TFFileEvent(targetEvent, 0));
        }
    }

    /**
     * 是否有高亮事件
     */
    public boolean hasHighlight() {
        // True for any loaded event, whatever its type.
        return !allEvents.isEmpty();
    }

    public void setDevice(Device device) {
        this.device = device;
        // The bubble width is measured again after the device changes.
        updateTimeBubbleWidth();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing on attach pairs with clearing on detach, so a reattached view subscribes
        // once again.
        registerRxBus();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterRxBus();
        // Removing the sticky TFFileEvent stops later subscribers from receiving this view's last
        // playing-event notice.
        RxBus.getDefault().removeStickyEvent(TFFileEvent.class);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Created each time the surface becomes available and stopped and joined when it is destroyed.
     */
    private DrawingThread drawingThread;

    public class DrawingThread extends Thread {
        /**
         * volatile, so setRunning(false) from the main thread is seen by the loop without extra
         * locking.
         */
        public volatile boolean running = false;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            // Repaints the whole timeline on every loop, whether or not anything changed.
            while (running) {
                Canvas canvas = null;
                try {
                    // lockCanvas can return null when the surface is not ready, and that frame is
                    // then skipped.
                    canvas = lockCanvas();
                    if (canvas != null) {
                        drawTimeline(canvas);
                    }
                }
                catch (Exception e) {
                    // Drawing errors are logged and the loop continues, so one bad frame does not
                    // stop the timeline.
                    LogUtils.eTag(TAG, "Drawing error", e);
                }
                finally {
                    if (canvas != null) {
                        // Posting in finally makes sure a locked canvas is always released, even
                        // when drawing throws.
                        unlockCanvasAndPost(canvas);
                    }
                }

                try {
                    // A 33 ms sleep limits repainting to about 30 frames per second.
                    Thread.sleep(33);
                }
                catch (InterruptedException e) {
                    // Restores the interrupt flag and leaves the loop, so an interrupt also stops
                    // drawing.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }
}
