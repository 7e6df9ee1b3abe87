/*
 * Lists physician orders, one row each with the order's date, time and type, and opens a dialog
 * with the full order when a row is tapped. Binding sets the bottom border and card margin by
 * position, so the last row stands apart. The dialog is built and shown first, and its custom view
 * is then filled from the tapped PostedPhysicianOrder.
 */
package com.pellarex.sincere.hospice.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.helper.Converter;
import com.pellarex.sincere.hospice.object.PostedPhysicianOrder;
import com.pellarex.sincere.hospice.object.RecyclerViewData;

import java.util.Collections;
import java.util.List;

public class PhysicianOrderListAdapter extends RecyclerView.Adapter<PhysicianOrderListAdapter.NavViewHolder> {
    private List<RecyclerViewData> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    public PhysicianOrderListAdapter(Context context, List<RecyclerViewData> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows use comm_notes_row, whose time, date, description, cardView and border ids the
        // holder looks up.
        View view = inflater.inflate(R.layout.comm_notes_row, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        final RecyclerViewData current = data.get(position);

        // The last row gets a 4dp border and a 56dp bottom margin, and the others get 1dp and no
        // margin. Both branches set the values because a recycled holder may still carry the last
        // row's settings.
        if (data.size() - 1 == position) {
            ViewGroup.LayoutParams params = holder.border.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = new Converter().dipToPixels(context, 4.0f);
            setMarginParams(holder.cardView, 0, 0, 0, 56);
        } else {
            ViewGroup.LayoutParams params = holder.border.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = new Converter().dipToPixels(context, 1.0f);
            setMarginParams(holder.cardView, 0, 0, 0, 0);
        }
        holder.date.setText(current.physicianOrder.getOrderDate());
        holder.time.setText(current.physicianOrder.getOrderTime());
        holder.description.setText(current.physicianOrder.getTypeOfOrder());



        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order is looked up by the holder's position at tap time, not by the position
                // it was bound with.
                showDialog(data.get(holder.getAdapterPosition()).physicianOrder);
            }
        });


    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the row's views, looked up once per holder. In this layout cardView is a LinearLayout.
     */
    class NavViewHolder extends RecyclerView.ViewHolder {
        //getting components from the view
        TextView time, date, description;
        LinearLayout cardView;
        View border;

        NavViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            date = itemView.findViewById(R.id.date);
            description = itemView.findViewById(R.id.description);
            cardView = itemView.findViewById(R.id.cardView);
            border = itemView.findViewById(R.id.border);
        }
    }

    /**
     * Margins are given in dp and turned into pixels with Converter.dipToPixels. The cast needs
     * MarginLayoutParams.
     */
    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMargins(new Converter().dipToPixels(context, left), new Converter().dipToPixels(context, top), new Converter().dipToPixels(context, right), new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(lp);
    }

    /**
     * show() runs before the fields are filled, because getCustomView returns the layout the
     * dialog inflated. The true argument to customView wraps that layout in a scroll view, and
     * Close only dismisses the dialog.
     */
    private void showDialog(PostedPhysicianOrder order) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("Details")
                .customView(R.layout.custom_physician_order_display, true)
                .positiveText("Close")
                .positiveColorRes(R.color.accent_color)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();

        // Get View
        View tempView = dialog.getCustomView();
        assert tempView != null;
        AppCompatCheckBox readBack = tempView.findViewById(R.id.cbReadBack);
        TextView physician = tempView.findViewById(R.id.tvPhysicianContent);
        TextView discipline = tempView.findViewById(R.id.tvDisciplineContent);
        TextView typeOfOrder = tempView.findViewById(R.id.tvTypeOfOrderContent);
        TextView orderDate = tempView.findViewById(R.id.tvOrderDateContent);
        TextView reasons = tempView.findViewById(R.id.tvReasons);
        TextView orders = tempView.findViewById(R.id.tvOrdersContent);
        TextView goal = tempView.findViewById(R.id.tvGoalContent);

        // Set TextView
        physician.setText(order.getPhysician());
        discipline.setText(order.getDiscipline());
        typeOfOrder.setText(order.getTypeOfOrder());
        orderDate.setText(order.getOrderDate());

        reasons.setText(order.getReason());
        Msg.Print(order.getReason());

        orders.setText(order.getOrders());
        goal.setText(order.getGoals());

        //Checkbox
        if (order.getOrderReadBack().equals("True")) {
            readBack.setChecked(true);
        }
    }


}
