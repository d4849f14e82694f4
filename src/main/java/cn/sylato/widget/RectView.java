package cn.sylato.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The motion-detection zone editor drawn over a camera's picture: the device divides its
 * picture into a grid of cells and watches the selected ones. The grid's rows are split into
 * {@link #num} equal bands, one per camera sensor; this view shows and edits band
 * {@link #currRectIndex}. Dragging a finger selects cells, or clears them while
 * {@link #isRemoveStates} is set. Several views can share one cell list.
 */
public class RectView extends View {

    /** One cell of the grid and whether the device watches it. */
    public static class RectInfo {
        public final int row;
        public final int col;
        public boolean selected;

        public RectInfo(int row, int col, boolean selected) {
            this.row = row;
            this.col = col;
            this.selected = selected;
        }
    }

    /** Size of the grid bit field at the start of the device's zone data, in bytes. */
    private static final int RECT_DATA_LENGTH = 288;

    /** How many bands (sensors) the grid's rows are split into. */
    public int num = 1;
    /** The band this view shows. */
    public int currRectIndex;
    /** While set, touched cells are cleared instead of selected. */
    public boolean isRemoveStates;

    private List<List<RectInfo>> rectInfoList = new ArrayList<>();
    private int cols;
    private int rows;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint();

    public RectView(Context context) {
        this(context, null);
    }

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0x80FFFFFF);
        fillPaint.setColor(0x6000C2F3);
    }

    /** Shares this list of bands with the view (the caller's list is filled by init). */
    public void addDataList(List<List<RectInfo>> list) {
        this.rectInfoList = list;
    }

    public List<List<RectInfo>> getRectInfoList() {
        return rectInfoList;
    }

    public void setRectInfoList(List<List<RectInfo>> list) {
        this.rectInfoList = list;
    }

    /**
     * Builds the grid from the device's zone data: divWidth columns by divHeight rows, cell
     * (row, col) selected when bit row * divWidth + col (lowest bit first) of the data is set.
     */
    public void init(short resolutionWidth, short resolutionHeight, int resolutionPixel, int divWidth, int divHeight, byte[] data) {
        cols = divWidth;
        rows = divHeight;
        rectInfoList.clear();
        int bandRows = rows / Math.max(1, num);
        for (int band = 0; band < Math.max(1, num); band++) {
            List<RectInfo> cells = new ArrayList<>();
            for (int row = band * bandRows; row < (band + 1) * bandRows; row++) {
                for (int col = 0; col < cols; col++) {
                    int bit = row * cols + col;
                    boolean selected = data != null && bit / 8 < Math.min(data.length, RECT_DATA_LENGTH)
                            && (data[bit / 8] & (1 << (bit % 8))) != 0;
                    cells.add(new RectInfo(row, col, selected));
                }
            }
            rectInfoList.add(cells);
        }
    }

    /** The zone data to send back to the device: the grid's bits, as init reads them. */
    public byte[] getRectData() {
        byte[] data = new byte[RECT_DATA_LENGTH];
        for (List<RectInfo> band : rectInfoList) {
            for (RectInfo cell : band) {
                int bit = cell.row * cols + cell.col;
                if (cell.selected && bit / 8 < data.length) {
                    data[bit / 8] |= (byte) (1 << (bit % 8));
                }
            }
        }
        return data;
    }

    /** Selects every cell of this view's band. */
    public void fillArea() {
        setBand(true);
    }

    /** Clears every cell of this view's band. */
    public void clearArea() {
        setBand(false);
    }

    private void setBand(boolean selected) {
        List<RectInfo> band = currentBand();
        if (band == null) return;
        for (RectInfo cell : band) {
            cell.selected = selected;
        }
        invalidate();
    }

    /** Redraws the grid (tag names the view, for the log of the caller). */
    public void update(String tag) {
        invalidate();
    }

    /** Lays the grid out again after the view's size changed. */
    public void changeRectSize() {
        requestLayout();
        invalidate();
    }

    private List<RectInfo> currentBand() {
        if (rectInfoList == null || currRectIndex < 0 || currRectIndex >= rectInfoList.size()) {
            return null;
        }
        return rectInfoList.get(currRectIndex);
    }

    private int bandRows() {
        return rows / Math.max(1, num);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<RectInfo> band = currentBand();
        int bandRows = bandRows();
        if (band == null || cols == 0 || bandRows == 0) return;
        float cellW = getWidth() / (float) cols;
        float cellH = getHeight() / (float) bandRows;
        int firstRow = currRectIndex * bandRows;
        for (RectInfo cell : band) {
            float left = cell.col * cellW;
            float top = (cell.row - firstRow) * cellH;
            if (cell.selected) {
                canvas.drawRect(left, top, left + cellW, top + cellH, fillPaint);
            }
            canvas.drawRect(left, top, left + cellW, top + cellH, linePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<RectInfo> band = currentBand();
        int bandRows = bandRows();
        if (band == null || cols == 0 || bandRows == 0 || getWidth() == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int col = (int) (event.getX() / (getWidth() / (float) cols));
            int row = (int) (event.getY() / (getHeight() / (float) bandRows));
            if (col >= 0 && col < cols && row >= 0 && row < bandRows) {
                RectInfo cell = band.get(row * cols + col);
                if (cell.selected == isRemoveStates) {
                    cell.selected = !isRemoveStates;
                    invalidate();
                }
            }
        }
        return true;
    }
}
