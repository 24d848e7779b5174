/*
 * Places children in rows: each child joins the current row until its width plus margins would
 * pass the available width, then a new row starts below the tallest child of the previous one.
 * onMeasure runs this wrap to size the view, and onLayout repeats it with the final bounds. GONE
 * children are skipped in both passes. The layout-params overrides give every child
 * MarginLayoutParams, which both passes rely on.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out from left to right and starts a new row when the next one does not fit
 * (the recipient chips of a message). Children keep their margins.
 */
public class FlowLayoutComponent extends ViewGroup {

	public FlowLayoutComponent( final Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		final int maxWidth = MeasureSpec.getSize( widthMeasureSpec ) - getPaddingLeft() - getPaddingRight();
		// With an UNSPECIFIED width nothing wraps, and all children stay on one row.
		final boolean bounded = MeasureSpec.getMode( widthMeasureSpec ) != MeasureSpec.UNSPECIFIED;
		int rowWidth = 0;
		int rowHeight = 0;
		int width = 0;
		int height = 0;
		for( int i = 0; i < getChildCount(); i++ ) {
			View child = getChildAt( i );
			if( child.getVisibility() == GONE ) {
				continue;
			}
			measureChildWithMargins( child, widthMeasureSpec, 0, heightMeasureSpec, 0 );
			MarginLayoutParams lp = (MarginLayoutParams)child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// rowWidth > 0 puts a child wider than the row on a row of its own rather than after
			// an empty row. E.g. maxWidth 100 and children 60 and 50 wide: 60 + 50 > 100, so the
			// second child starts row two and height gains the first row's height.
			if( bounded && rowWidth > 0 && rowWidth + childWidth > maxWidth ) {
				height += rowHeight;
				rowWidth = 0;
				rowHeight = 0;
			}
			rowWidth += childWidth;
			rowHeight = Math.max( rowHeight, childHeight );
			width = Math.max( width, rowWidth );
		}
		// Adds the last row, which the loop never closes.
		height += rowHeight;
		// resolveSize caps the size at an AT_MOST limit and uses an EXACTLY size as given.
		setMeasuredDimension( resolveSize( width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec ),
				resolveSize( height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec ) );
	}

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
		// Right edge of the usable area, in this view's own coordinates.
		final int maxX = right - left - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for( int i = 0; i < getChildCount(); i++ ) {
			View child = getChildAt( i );
			if( child.getVisibility() == GONE ) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams)child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			// Same wrap rule as onMeasure, but against the final width, so the rows match the
			// measured ones only when that width equals the measured width.
			if( x > getPaddingLeft() && x + childWidth > maxX ) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			child.layout( x + lp.leftMargin, y + lp.topMargin,
					x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight() );
			x += childWidth;
			rowHeight = Math.max( rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin );
		}
	}

	@Override
	public LayoutParams generateLayoutParams( AttributeSet attrs ) {
		return new MarginLayoutParams( getContext(), attrs );
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
	}

	@Override
	protected LayoutParams generateLayoutParams( LayoutParams p ) {
		return new MarginLayoutParams( p );
	}

	@Override
	protected boolean checkLayoutParams( LayoutParams p ) {
		// When this returns false, addView converts the params through
		// generateLayoutParams(LayoutParams), so the MarginLayoutParams casts above hold.
		return p instanceof MarginLayoutParams;
	}
}
