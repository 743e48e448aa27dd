/*
 * Maps OrientationHelper's generic start, end and size queries onto the vertical axis of the given
 * layout manager. Start means top, end means bottom, the main measurement is height and the
 * "other" measurement is width. Each call reads the layout manager's geometry at that moment, so
 * results follow its current measurement and scroll. Decorated values include item decorations and
 * reach outward past the view's margins. The transformed queries write into the inherited tmpRect
 * and return one edge of it.
 */
package app.layout.orientation;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * OrientationHelper for the vertical orientation of a RecyclerView layout manager.
 */
public final class VerticalOrientationHelper extends OrientationHelper {

	public VerticalOrientationHelper(RecyclerView.LayoutManager layoutManager) {
		super(layoutManager, null);
	}

	@Override
	public int getEnd() {
		return layoutManager.getHeight();
	}

	@Override
	public int getDecoratedEnd(View view) {
		final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
				.getLayoutParams();
		// The bottom margin is added so the end lies outside the margin: a decorated bottom of 200
		// with bottomMargin 8 gives 208.
		return layoutManager.getDecoratedBottom(view) + params.bottomMargin;
	}

	@Override
	public void offsetChildren(int offset) {
		layoutManager.offsetChildrenVertical(offset);
	}

	@Override
	public int getEndAfterPadding() {
		return layoutManager.getHeight() - layoutManager.getPaddingBottom();
	}

	@Override
	public int getDecoratedMeasurement(View view) {
		final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
				.getLayoutParams();
		// Both vertical margins are added to the decorated height: height 100, topMargin 4 and
		// bottomMargin 6 give 110.
		return layoutManager.getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
	}

	@Override
	public int getEndPadding() {
		return layoutManager.getPaddingBottom();
	}

	@Override
	public int getDecoratedMeasurementInOther(View view) {
		final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
				.getLayoutParams();
		return layoutManager.getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
	}

	@Override
	public int getMode() {
		return layoutManager.getHeightMode();
	}

	@Override
	public int getDecoratedStart(View view) {
		final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
				.getLayoutParams();
		// The top margin is subtracted so the start lies outside the margin, mirroring
		// getDecoratedEnd.
		return layoutManager.getDecoratedTop(view) - params.topMargin;
	}

	@Override
	public int getModeInOther() {
		return layoutManager.getWidthMode();
	}

	@Override
	public int getTransformedEndWithDecoration(View view) {
		// Passing true includes decorations in the box, which lands in the shared tmpRect and is
		// overwritten on the next call.
		layoutManager.getTransformedBoundingBox(view, true, tmpRect);
		return tmpRect.bottom;
	}

	@Override
	public int getStartAfterPadding() {
		return layoutManager.getPaddingTop();
	}

	@Override
	public int getTransformedStartWithDecoration(View view) {
		layoutManager.getTransformedBoundingBox(view, true, tmpRect);
		return tmpRect.top;
	}

	@Override
	public int getTotalSpace() {
		// The height minus both paddings: height 800, top padding 16 and bottom padding 24 give
		// 760.
		return layoutManager.getHeight() - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
	}

}
