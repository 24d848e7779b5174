/*
 * A collapsible field that lists the cheques held by ChequesManager, sizes the list to its full
 * content, and shows a dollar total. bindViews creates the adapter, sends item clicks to the
 * ChequeSelectionListener and sizes the list. Call refreshList after the cheque data changes to
 * redraw, resize and update the total. Closing the field also pops the host's back stack.
 */
package com.rensatec.netcashar.modules.deposit.digital.ui.cheques;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.inject.BindView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.components.transfer.CollapsibleFieldBase;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.Cheque;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.modules.deposit.digital.multiple.adapters.ChecksAdapter;

public class ChequeListFragment extends CollapsibleFieldBase
{
	@BindView(R.id.txtViewTotalAmount)
	private CustomTextView totalAmountView;
    @BindView(R.id.depositoMultipleListaCheques)
    private ListView chequeListView;

    /**
     * Shared by the adapter and the item-click handler.
     */
    private final ChequeSelectionListener selectionListener;
	private ChecksAdapter chequeAdapter;
	private Handler handler = new Handler();
	
	public interface ChequeSelectionListener
	{
		/**
		 * isLast is 1 when the clicked entry is the end-of-array marker cheque, otherwise 0.
		 */
		void onCheckSelected(Cheque cheque, int position, int isLast);
	}
	
	public ChequeListFragment(int resourceId, BaseFragment fragment, ChequeSelectionListener listener)
	{
    	super(resourceId, fragment, false);
        selectionListener = listener;
	}

    /**
     * Sets the list height to the sum of its measured rows plus the dividers between them, so
     * every row is laid out at once. Example: three rows of 100px with 2px dividers give 300 + 2 ×
     * 2 = 304.
     */
    public static void adjustListHeight(ListView listView) 
	{
        ListAdapter listadapter = listView.getAdapter(); 

        if (listadapter == null)
            return;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listadapter.getCount(); i++) 
		{
        	// The previous row view is passed back as the recycled view, so rows are measured one
        	// after another.
        	view = listadapter.getView(i, view, listView);

            // Only the first row gets layout params; the recycled view keeps them for the rows
            // after it.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listadapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Este metodo muestra el monto total de los cheques.
     */
    private void updateTotalAmount() 
	{
        // The total is formatted by ChequesManager; only the dollar sign is added here.
        totalAmountView.setText("$" + ChequesManager.calcularMontoTotalStr());
    }

    public void refreshList()
    {
    	// chequeAdapter is created in bindViews, which must run before this method.
    	chequeAdapter.notifyDataSetChanged();
    	adjustListHeight(chequeListView);
    	updateTotalAmount();
    }
    
    @Override
    protected void onValueChanged()
    {
    	clearError();
    }
    
    @Override
    protected void notifyCloseRequested()
    {	
    	if(host != null)
    	{
			try
			{
				// Any error from popBackStack is swallowed, so the base close still runs.
				host.popBackStack();
			}
			catch(Throwable t)
			{
				;
			}
    	}
    	super.notifyCloseRequested();
    }

    @Override
	protected void onOpenFinished()
	{
		if(host != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run() 
				{
				}
			});
		}

		super.onOpenFinished();
	}

	@Override
    public void bindViews(String title, String text)
    {
        super.bindViews(title, text);
	    // Needs host to be attached to an activity at bind time.
	    chequeAdapter = new ChecksAdapter(host.getActivity(), selectionListener);
        chequeListView.setAdapter(chequeAdapter);
		chequeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) 
			{
				int isLastElement = 0;
				// isLast is computed only while the list accepts adding; otherwise it stays 0. The
				// position indexes ChequesManager directly, so the adapter rows must follow the
				// manager's order.
				if(ChequesManager.listAcceptsAdding())
				{
					isLastElement = (ChequesManager.getCheque(position).isEsChequeMarcadorDeFinDeArray()) ? 1 : 0;
				}
				selectionListener.onCheckSelected(ChequesManager.getCheque(position), position, isLastElement);
			}
		});
		adjustListHeight(chequeListView);
	}
}
