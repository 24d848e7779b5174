/*
 * Lists the software tokens from the shared token process and lets the user open one or start
 * registering a new one. Tokens are read in onViewCreated, which adds a spacer footer only if the
 * list is non-empty, and read again in every onResume, which also rebuilds the adapter and sets
 * which hints show. The inner adapter draws either token rows or a single placeholder row when
 * there are none. Tapping a token stores it as the selected token in the process before moving
 * forward to the detail screen. The contextual option launches the registration activity instead.
 */
package com.rensatec.netcashar.modules.commons.token;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.inject.BindView;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.items.EmptyItem;
import com.rensatec.netcashar.commons.ui.components.items.Lst14ItemUi;
import com.rensatec.netcashar.commons.ui.components.items.Mssg01Item;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.core.ui.options.ContextualOptionsDialogFragment;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.TagFormatter;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.TokenListResponse;
import com.rensatec.netcashar.model.TokenSw;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;
import com.rensatec.netcashar.modules.public_area.PublicActivity;

import java.util.ArrayList;

public class ManageTokensFragment extends ProcessFragment implements
		AdapterView.OnItemClickListener {

	@BindView(R.id.tokenListView)
	private ListView tokenListView;

	@BindView(R.id.hintTextView)
	private TextView hintView;

	@BindView(R.id.separatorView)
	private View separatorView;

	@BindView(R.id.mssg01)
	private View messageView;

	/**
	 * Plain spacer view added below the list so the last token row is not hidden; built once in
	 * onCreate with a height taken from the collapsed_view dimension.
	 */
	private View footerView;

	/**
	 * Sentinel object put in the adapter when there are no tokens; createView recognises it by
	 * reference, which works because refreshList adds this same instance.
	 */
	private static final Integer EMPTY_ITEM = 1;

	/**
	 * Last token list read from the process; may be null when the process or its response is
	 * missing.
	 */
	private ArrayList<TokenSw> tokens;

	private ManageTokensAdapter adapter;

	/**
	 * Every call goes through createProcess with the same "TokenProcess" key, so each fragment in
	 * this document that uses the key gets the shared registration and selection state.
	 */
	private TokenProcess getTokenProcess() {
		return createProcess(TokenProcess.class, "TokenProcess");
	}

	/**
	 * Returns null instead of an empty list when there is no process or no response, so callers
	 * check both null and size.
	 */
	private ArrayList<TokenSw> fetchTokens() {
		ArrayList<TokenSw> tokens = null;
		TokenProcess tokenProcess = getTokenProcess();
		if (tokenProcess != null) {
			TokenListResponse response = tokenProcess.listTokens();
			if (response != null) {
				tokens = response.getTokenList();
			}
		}
		return tokens;
	}

	public static ManageTokensFragment newInstance() {
		return new ManageTokensFragment();
	}

	/**
	 * Fills the adapter with the tokens, or with a placeholder item when there are none.
	 */
	private void refreshList() {
		adapter.clear();
		if (tokens != null && tokens.size() > 0) {
			adapter.addAll(tokens);
		} else {
			adapter.add(EMPTY_ITEM);
		}
		adapter.notifyDataSetChanged();
		refreshContextualBar();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_manage_tokens;
	}

	@Override
	protected void onPendingResult(Object result) {
	}

	@Override
	public void initializeFragment() {
	}

	@Override
	public boolean canNavigateBack() {
		// Returns the session's busy flag, and false when there is no session.
		Session session = getSession();
		return session != null ? session.isBusy() : false;
	}

	@Override
	public MenuItemType getSectionType() {
		return MenuItemType.TOKEN_SOFTWARE;
	}

	@Override
	public String getTitle(Resources resources) {
		return getString(R.string.manage_tokens_label);
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public void onOptionSelected(ContextualOptionsDialogFragment dialog,
			ContextualOption option) {
		Tools.logWarning("ManageTokensFragment", "onContextualOptionTouched ");
		// Only the register option built in createOptionsModel is handled; the extra asks the
		// registration activity to check installation actions first.
		if (option != null
				&& option.getCategory() == R.id.quieroRegisterToken) {
			Intent intent = new Intent(getHostActivity(),
					TokenRegistrationOperationActivity.class);
			intent.putExtra("CheckInstallationActions", true);
			startActivity(intent);
			AnalyticsTracing.trackEvent(getToolbox(), "TKSW00006");
		}
	}

	@Override
	public String getFragmentTag() {
		return "ManageTokensFragment";
	}

	@Override
	public ContextualOptions createOptionsModel(Resources resources) {
		ContextualOptions options = new ContextualOptions();
		// Single option at order 0, whose id is the category matched in onOptionSelected.
		ContextualOption opt = options.addOption(R.id.quieroRegisterToken);
		opt.setIconResId(R.drawable.icn_t_iconlib_g05_w);
		opt.setOrder(0);
		opt.setLabel(resources
				.getString(R.string.register_token_contextual_menu_title));
		return options;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new ManageTokensAdapter(getApp());
		// Created here rather than per view so the same footer instance is reused across view
		// re-creation.
		footerView = new View(getActivity());
		footerView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
						R.dimen.collapsed_view)));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tokens = fetchTokens();
		if (tokens != null && tokens.size() > 0) {
			// Added before setAdapter and with isSelectable false, so footer clicks never reach
			// onItemClick as a token; with no tokens the list shows only the placeholder and no
			// spacer.
			tokenListView.addFooterView(footerView, null, false);
		}
		tokenListView.setAdapter(adapter);
		tokenListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
		// Bounds check filters out the placeholder and footer positions; e.g. with no tokens the
		// placeholder is at position 0 and 0 < 0 fails, so nothing happens.
		if (tokens != null && position < tokens.size()) {
			TokenSw tokenSw = tokens.get(position);
			TokenProcess tokenProcess = getTokenProcess();
			if (tokenProcess != null) {
				tokenProcess.selectToken(tokenSw);
				navigateForward(TokenDetailFragment.newInstance());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		hideLoading();
		// The session's busy flag is treated as the user being logged on; it decides whether the
		// login prompt or the hint is shown.
		boolean isUserLogon = false;
		Session session = getSession();
		if (session != null && session.isBusy()) {
			isUserLogon = true;
		}
		if (messageView != null) {
			Mssg01Item.bind(messageView, TagFormatter
					.applyAllTags(getString(R.string.login_to_register_token_message)), true);
			// Tapping the login prompt marks Register as the pending action in the process and,
			// only when hosted by PublicActivity, returns to its home.
			messageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TokenProcess tokenProcess = getTokenProcess();
					if (tokenProcess != null) {
						tokenProcess
								.beginAction(TokenProcess.TokenAction.Register);
					}
					BaseFragmentActivity fa = getHostActivity();
					if (fa instanceof PublicActivity) {
						((PublicActivity) fa).goHome();
					}
				}
			});
			if (isUserLogon) {
				messageView.setVisibility(View.GONE);
			} else {
				messageView.setVisibility(View.VISIBLE);
			}

		}
		TokenProcess tokenProcess = getTokenProcess();
		if (tokenProcess != null) {
			// Tokens are fetched again on every resume so a token registered or deleted on another
			// screen appears when coming back.
			tokens = fetchTokens();
			refreshList();
			// The hint and separator show only for a logged-on user with at least one token.
			if (tokens == null || tokens.size() == 0 || !isUserLogon) {
				hintView.setVisibility(View.GONE);
				separatorView.setVisibility(View.GONE);
			} else {
				hintView.setVisibility(View.VISIBLE);
				separatorView.setVisibility(View.VISIBLE);
			}
			// Called after the list is refreshed, so any leftover state from a previous
			// registration or selection is reset each time this screen comes back.
			tokenProcess.clearCurrentState();
		}
	}	
	
	class ManageTokensAdapter extends VectorBaseAdapter {
		
		public ManageTokensAdapter(Context c) {
			super(c);
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Only token rows are clickable; the placeholder row is disabled.
			return getItem(position) instanceof TokenSw;
		}
		
		@Override
		protected View createView(int position, Object item, View convertView,
				ViewGroup parent) {
			View result = convertView;
			// Each branch reuses convertView only if it was built for the same row kind, since the
			// list can recycle a placeholder view into a token row and the other way round.
			if (item == EMPTY_ITEM){
				if (convertView != null && EmptyItem.isEmptyItem(convertView)) {
					result = convertView;
				} else {
					result = EmptyItem.createEmptyItem(getActivity(), parent);
				}
				EmptyItem.bindEmptyLabel(result, getString(R.string.no_registered_tokens_label),
						R.drawable.ico_info_special);
			} else if (item instanceof TokenSw) {
				if (convertView != null	&& Lst14ItemUi.isLst14Item(convertView)) {
					result = convertView;
				} else {
					result = Lst14ItemUi.createLst14Item(getActivity(), parent);
				}
				TokenSw tokenSw = (TokenSw) item;
				Lst14ItemUi.bindTitle(result, tokenSw.getName());
			}
 			return result;
		}
		
	}	
	
}
