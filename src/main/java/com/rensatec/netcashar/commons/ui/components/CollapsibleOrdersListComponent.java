/*
 * Shows a list of orders inside a CollapsibleComponent that starts closed and is opened or closed
 * from a separate image button. Each call to setData rebuilds the collapsible's children: an empty
 * header, and content holding a ListView whose private adapter binds each Order into a
 * selected-order row. The content height is fixed from the measured height of up to three rows. A
 * state listener swaps the button image as the collapsible opens or closes.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.items.OrderItem;
import com.rensatec.netcashar.commons.ui.components.items.SelectedOrderItem;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.util.MonthNameFormatter;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class CollapsibleOrdersListComponent extends LinearLayout {
    private ImageView expandButton;
    private CollapsibleComponent collapsible;
    private OrdersAdapter adapter;
    private Context context;

    private class OrdersAdapter extends VectorBaseAdapter {
        /**
         * Day-of-month format; both formatters are passed to the row binder for each order.
         */
        protected SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.getDefault());
        protected MonthNameFormatter formatter = new MonthNameFormatter(Locale.getDefault());
        /**
         * Maps each row view to the order it shows; it is cleared whenever the items are removed
         * or the data set changes.
         */
        private Hashtable<View, Order> orderViews = new Hashtable<View, Order>();


        public OrdersAdapter(Context context) {
            super(context);
        }

        @Override
        protected void removeAll() {
            super.removeAll();
            orderViews.clear();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            orderViews.clear();
        }

        @Override
        protected View createView(int position, Object item, View convertView, ViewGroup parent) {
            if (item instanceof Order) {
                if (convertView == null || !OrderItem.isOrderItem(convertView)) {
                    convertView = SelectedOrderItem.create(CollapsibleOrdersListComponent.this.context, parent);
                }
                Order order = (Order) item;
                orderViews.put(convertView, order);

                SelectedOrderItem.bindOrderSummary(convertView, dateFormat, formatter, order);
            }
            return convertView;
        }
    }

    public CollapsibleOrdersListComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflates the layout into this view; the collapsible and the launcher button are then
        // looked up by id inside it.
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_collapsible_orders_list, this, true);

        collapsible = (CollapsibleComponent)findViewById(R.id.collapsibleComponent);
        expandButton = (ImageView)findViewById(R.id.buttonLauncher);
    }

    private void addOrders(List<Order> orders) {
        // A null or empty list leaves the adapter without items, so the list stays empty.
        if (orders != null && orders.size() > 0) {
            adapter.setItems(orders);
            adapter.notifyDataSetChanged();
        }
    }
    public void setData(List<Order> orders) {
        // Create the header view
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(VERTICAL);
        // The header has zero height, so there is nothing visible to tap; opening and closing is
        // left to the expand button.
        header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        // Create the content view
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        // Content starts hidden to match the collapsed state.
        content.setVisibility(View.GONE);

        collapsible.collapseIfExpanded(); // Start with gadget closed
        // Removing the old children makes the collapsible drop its cached animations, so new ones
        // target the new content. Header and content are added in this order because the
        // collapsible assigns roles by child position.
        collapsible.removeAllViews();
        collapsible.addView(header);
        collapsible.addView(content);
        collapsible.setCollapsibleStateChangeListener(new CollapsibleComponent.StateChangeListener() {

            @Override
            public void onStateChanged(CollapsibleComponent compoment, CollapsibleComponent.State state, Object currentValue) {
                switch (state) {
                    case OPEN:
                    case OPENING:
                        expandButton.setImageResource(R.drawable.leng01_mball);
                        break;
                    case CLOSE:
                    case CLOSING:
                        expandButton.setImageResource(R.drawable.leng01_sball);
                        break;
                }

            }
        });
        expandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsible.toggle();
            }
        });

        ListView lst = new ListView(context);
        adapter = new OrdersAdapter(context);
        lst.setAdapter(adapter);
        addOrders(orders);

        // Height of at most three rows
        int maxItems = 3, totalHeight = 0;
        if (adapter.getCount() <= maxItems)
            maxItems = adapter.getCount();

        View item;
        for (int i = 0; i < maxItems; i++) {
            // Each row is built fresh with no recycled view and measured unbounded, so its natural
            // height is added.
            item = adapter.getView(i, null, lst);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }

        // The fixed height limits the visible area to the measured rows, and the ListView scrolls
        // for any further orders.
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, totalHeight));
        content.addView(lst);
    }
}
