package com.app.ucenter.consumeRecord.manager;

import android.os.Bundle;
import android.view.View;

import com.app.ucenter.consumeRecord.view.ConsumeRecordListView;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.lib.app.model.MemberOrderInfo.Record;
import com.lib.trans.page.bus.BasePage;

import java.util.ArrayList;

/**
 * Manager class for consume record list view.
 * 
 **/
public class ConsumeRecordListViewManager extends BasePage {

	/** Value indicate the child view's scroll height. */
	final static String CONTENT_SCROLL_KEY = "KEY_CONTENT_SCROLL";

	/** Value indicate the selected position. */
	final static String SELECTED_POSITION_KEY = "";

	/** The consume record list view. */
	private ConsumeRecordListView listView;

	/** Array list for storing Record data. */
	private ArrayList<Record> records;

	/** Consume record List Adapter. */
	private ConsumeRecordListAdapter adapter;

	/** The flag indicating whether to restore the last scroll height. */
	boolean restorePending = false;

	/** The value indicate the last scroll height. */
	int scrollY = 0;

	/** The value indicate the last selected position. */
	int selectedPosition = -1;

	/**
	 * Must run before setData, which uses listView without a null check.
	 */
	@Override
	public void bindView(View viewRoot) {
		super.bindView(viewRoot);
		listView = (ConsumeRecordListView) viewRoot;

		// setup view.
		listView.setVerticalSpacing(ScaleUtil.scale(36));
	}

	/**
	 * Sets up listeners and the adapter only for non-null data; null leaves the list unchanged.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> void setData(T data) {

		if (null != data) {

			// pass arg as generic type.
			records = (ArrayList<Record>) data;

			// set click item listener.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// get selected item position.
					selectedPosition = position;
					// The clicked row's offset from the list top is saved so restoreSelection can
					// place it at the same height.
					scrollY = (int) view.getY();

					dispatchItemSelected();
				}
			});

			listView.setOnRightKeyListener(new ConsumeRecordListView.OnRightKeyListener() {

				@Override
				public void onRightKey() {
					if (listView != null) {
						// get selected item position.
						selectedPosition = listView.getSelectedItemPosition();
						// The selected view can be null, in which case the previous scrollY is
						// kept.
						if (listView.getSelectedView() != null) {
							scrollY = (int) listView.getSelectedView().getY();
						}
					}
					// Runs even if listView is null, relying on the existing selectedPosition
					// being a valid index.
					dispatchItemSelected();
				}
			});

			// configure view.
			configureListView();
			// set adapter.
			adapter = new ConsumeRecordListAdapter(listView.getContext(), records);
			listView.setAdapter(adapter);

			// restore selected.
			restoreSelection();
		}
	}

	/**
	 * Try to restore the last selection.
	 */
	private void restoreSelection() {
		// Only a pending restore from onRevertBundle restores position; it is consumed once, so
		// later setData calls start at the top.
		if (restorePending) {
			restorePending = false;

			// Restore.
			if (selectedPosition != -1) {

				listView.setSelectionFromTop(selectedPosition, scrollY);
				// Focus is set after a 200 ms delay, giving the list time to lay out the restored
				// selection first.
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.getFocusManagerLayout().setFindFirstFocusEnable(true);
						View targetView = listView.resolveFocusTarget(listView.getSelectedView());
						listView.getFocusManagerLayout().setFocusedView(targetView, View.FOCUS_DOWN);

					}
				}, 200);

				// reset.
				selectedPosition = -1;
			}
		}
	}

	/**
	 * Dispatch selection for list item.
	 */
	private void dispatchItemSelected() {
		// records.get throws if selectedPosition is -1 or out of range for the current list.
		if (listener != null) {
			listener.handleViewManager(getViewManagerId(), ConsumeRecordPageManager.MSG_ITEM_SELECTED,
					records.get(selectedPosition));
		}
	}

	/**
	 * Saving cancels any pending restore so a later setData before a revert does not reuse stale
	 * state.
	 */
	@Override
	public <T> void onSaveBundle(T outState) {
		super.onSaveBundle(outState);
		restorePending = false;

		Bundle b = (Bundle) outState;
		b.putInt(CONTENT_SCROLL_KEY, scrollY);

		listView.getFocusedView();
		// save the selected position.
		b.putInt(SELECTED_POSITION_KEY, selectedPosition);
	}

	@Override
	public <T> void onRevertBundle(T savedState) {
		super.onRevertBundle(savedState);
		restorePending = true;

		Bundle b = (Bundle) savedState;
		scrollY = b.getInt(CONTENT_SCROLL_KEY, 0);
		// A missing key reads as 0, so a revert without saved state restores to the first row
		// rather than skipping.
		selectedPosition = b.getInt(SELECTED_POSITION_KEY, 0);
	}

	/**
	 * Configure view.
	 * */
	private void configureListView() {
		listView.setDisableParentFocusSearch(true);
		listView.setNumColumns(1);
		listView.setPreviewBottomLength(0);
		listView.setClipChildren(false);
	}

}
