package app.layout.orientation;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * OrientationHelper for the vertical orientation of a RecyclerView layout manager.
 */
public final class VerticalOrientationHelper extends OrientationHelper {

	public VerticalOrientationHelper(RecyclerView.n layoutManager) {
		super(layoutManager, null);
	}

	/**
	 * Only the vertical axis is handled here: start and end come from top and bottom, and the
	 * other axis from left and right margins.
	 */
	@Override
	public int getEnd() {
		return layoutManager.h();
	}

	@Override
	public int getDecoratedEnd(View view) {
		final RecyclerView.o params = (RecyclerView.o) view
				.getLayoutParams();
		// The decorated end reaches past the view by its bottom margin, and the decorated start
		// below moves back by its top margin.
		return layoutManager.e(view) + params.bottomMargin;
	}

	@Override
	public void offsetChildren(int offset) {
		layoutManager.f(offset);
	}

	@Override
	public int getEndAfterPadding() {
		return layoutManager.h() - layoutManager.m();
	}

	@Override
	public int getDecoratedMeasurement(View view) {
		final RecyclerView.o params = (RecyclerView.o) view
				.getLayoutParams();
		return layoutManager.g(view) + params.topMargin + params.bottomMargin;
	}

	@Override
	public int getEndPadding() {
		return layoutManager.m();
	}

	@Override
	public int getDecoratedMeasurementInOther(View view) {
		final RecyclerView.o params = (RecyclerView.o) view
				.getLayoutParams();
		return layoutManager.h(view) + params.leftMargin + params.rightMargin;
	}

	@Override
	public int getMode() {
		return layoutManager.i();
	}

	@Override
	public int getDecoratedStart(View view) {
		final RecyclerView.o params = (RecyclerView.o) view
				.getLayoutParams();
		return layoutManager.j(view) - params.topMargin;
	}

	@Override
	public int getModeInOther() {
		return layoutManager.s();
	}

	@Override
	public int getTransformedEndWithDecoration(View view) {
		// tmpRect is shared by both transformed methods, so read each result before the next call
		// overwrites it.
		layoutManager.a(view, true, tmpRect);
		return tmpRect.bottom;
	}

	@Override
	public int getStartAfterPadding() {
		return layoutManager.p();
	}

	@Override
	public int getTransformedStartWithDecoration(View view) {
		layoutManager.a(view, true, tmpRect);
		return tmpRect.top;
	}

	@Override
	public int getTotalSpace() {
		// This equals getEnd() minus getStartAfterPadding() minus getEndPadding(): for example 800
		// - 16 - 24 = 760.
		return layoutManager.h() - layoutManager.p() - layoutManager.m();
	}

}
