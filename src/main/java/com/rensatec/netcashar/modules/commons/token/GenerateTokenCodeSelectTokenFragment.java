/*
 * Lists the software tokens returned by the token process so the user can pick one for code
 * generation. onCreate builds the adapter, and onViewCreated attaches it and the click listener.
 * Each onResume reloads the list from TokenProcess.listTokens and rebuilds the adapter. A null or
 * empty list shows one placeholder row instead. A click on a real row selects that token in the
 * process and moves to the PIN screen as the new root.
 */
package com.rensatec.netcashar.modules.commons.token;

import app.inject.BindView;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.items.EmptyItem;
import com.rensatec.netcashar.commons.ui.components.items.Lst14ItemUi;
import com.rensatec.netcashar.model.TokenListResponse;
import com.rensatec.netcashar.model.TokenSw;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;

import java.util.ArrayList;

public class GenerateTokenCodeSelectTokenFragment extends ProcessFragment implements AdapterView.OnItemClickListener {

	/**
	 * Placeholder object put in the adapter for an empty list. createView recognises it by
	 * reference, so the same instance must be both added and compared.
	 */
	private static final Integer EMPTY_ITEM = 1;

	private TokenProcess getTokenProcess() {
		return createProcess(TokenProcess.class, "TokenProcess");
	}

	@BindView(R.id.tokenListView)
	private ListView tokenListView;

	@BindView(R.id.hintTextView)
	private TextView hintView;

	private TokenListAdapter adapter;

	private ArrayList<TokenSw> tokenList;

	/**
	 * @return a new instance for {@link GenerateTokenCodeSelectTokenFragment}
	 */
	public static GenerateTokenCodeSelectTokenFragment newInstance() {
		return new GenerateTokenCodeSelectTokenFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new TokenListAdapter(getApp());

	}

	@Override
	public String getTitle(Resources res) {
		return getString(R.string.generate_code_title);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_generate_token_code_select_token;
	}

	@Override
	public void initializeFragment() {

	}

	@Override
	public String getFragmentTag() {
		return "GenerateTokenCodeSelectTokenFragment";
	}

	/**
	 * Returns null when there is no process, no response, or no list in the response; refreshList
	 * treats null like an empty list.
	 */
	private ArrayList<TokenSw> loadTokenList() {

		ArrayList<TokenSw> result = null;

		TokenProcess tsp = getTokenProcess();
		if (tsp != null) {
			TokenListResponse response = tsp.listTokens();
			if (response != null) {
				result = response.getTokenList();
			}
		}

		return result;
	}

	@Override
	public void onResume() {
		super.onResume();

		hideLoading();

		tokenList = loadTokenList();

		refreshList();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		tokenListView.setAdapter(adapter);
		tokenListView.setOnItemClickListener(this);

	}

	private void refreshList() {
		// Clearing first means each resume replaces the rows instead of appending to them.
		adapter.clear();
		if (tokenList != null && tokenList.size() > 0) {
			adapter.addAll(tokenList);
			// The hint is shown only alongside real tokens and is hidden when the placeholder is
			// shown.
			hintView.setVisibility(View.VISIBLE);
		} else {
			adapter.add(EMPTY_ITEM);
			hintView.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
		refreshContextualBar();
	}

	@Override
	public MenuItemType getSectionType() {
		return MenuItemType.TOKEN_SOFTWARE;
	}

	@Override
	public String getSubtitle(Resources res) {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position indexes tokenList directly because the adapter holds the same tokens in the
		// same order. With the placeholder showing, the list is null or empty, so the bounds check
		// ignores that click.
		if (tokenList != null && position >= 0 && position < tokenList.size()) {
			TokenSw item = tokenList.get(position);

			TokenProcess tsp = getTokenProcess();
			if (tsp != null) {
				tsp.selectToken(item);
				navigateToRoot(GenerateTokenCodeEnterPinFragment.newInstance());
			}

		}

	}

	class TokenListAdapter extends VectorBaseAdapter {

		public TokenListAdapter(Context context) {
			super(context);
		}

		/**
		 * Only TokenSw rows are clickable, which keeps the placeholder row disabled.
		 */
		@Override
		public boolean isEnabled(int position) {

			boolean result = false;
			Object item = getItem(position);
			if (item instanceof TokenSw) {
				result = true;
			}

			return result;
		}


		@Override
		protected View createView(int position, Object item, View convertView, ViewGroup parent) {

			View result = convertView;

			if (item == EMPTY_ITEM) {

				// A recycled view is reused only if it is the matching row kind, because views of
				// either kind can come back as convertView.
				if (convertView != null && EmptyItem.isEmptyItem(convertView)) {
					result = convertView;
				} else {
					result = EmptyItem.createEmptyItem(getActivity(), parent);
				}
				EmptyItem.bindEmptyLabel(result, getString(R.string.no_registered_tokens_label), R.drawable.ico_info_special);

			} else if (item instanceof TokenSw) {

				if (convertView != null && Lst14ItemUi.isLst14Item(convertView)) {
					result = convertView;
				} else {
					result = Lst14ItemUi.createLst14Item(getActivity(), parent);
				}
				TokenSw token = (TokenSw) item;
				Lst14ItemUi.bindTitle(result, token.getName());

			}

			// An item that is neither the placeholder nor a TokenSw returns convertView unchanged,
			// which may be null.
			return result;

		}

	}

}
