/*
 * Shows payment plans as selectable buttons, each with a name, an amount and an optional
 * struck-through former amount. The adapter keeps a single selected index. Tapping a row stores
 * that index and rebinds every row, so only the tapped one shows the success style. The tap also
 * passes the plan id and model to the hosting Context through InterfaceCommunicator.
 */
package com.talvovik.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovik.Model.GeneralModel;
import com.talvovik.R;

import java.util.ArrayList;

public class PaymentListAdapter extends RecyclerView.Adapter<PaymentListAdapter.ViewHolder> {

    private String file_url;

    PopupWindow mDropdown;

    /**
     * The Context given to the constructor must implement this. Each click casts it and calls
     * selectedPayment, which receives getId() converted to a String along with the whole model.
     */
    public interface InterfaceCommunicator {
        void selectedPayment(String payment_id,GeneralModel model);
    }

    Fragment fragment;
    private ArrayList<GeneralModel> data;
    private Context context;

    private String file_name;
    Intent intent;

    /**
     * -1 means no plan is chosen yet, so every row binds with the default background and black
     * text until the first tap.
     */
    int lastSelectedPosition = -1;

    public PaymentListAdapter(Context context, ArrayList<GeneralModel> data) {
        this.data = data;
        this.fragment = fragment;
        this.context = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pay_now_button_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both branches set the background and all three text colours, because recycled holders
        // would otherwise keep the selected look.
        if (position == lastSelectedPosition) {
            holder.layout.setBackground(context.getResources().getDrawable(R.drawable.paynow_type_success));
            holder.plan_name.setTextColor(context.getColor(R.color.white));
            holder.amount.setTextColor(context.getColor(R.color.white));
            holder.old_amount.setTextColor(context.getColor(R.color.white));
        } else {
            holder.layout.setBackground(context.getResources().getDrawable(R.drawable.paynow_type_default));
            holder.plan_name.setTextColor(context.getColor(R.color.black));
            holder.amount.setTextColor(context.getColor(R.color.black));
            holder.old_amount.setTextColor(context.getColor(R.color.black));
        }
        holder.plan_name.setText(data.get(position).getName()+"");
        // Amount and payment type are joined with a space, so amount 499 and type INR give "499
        // INR".
        holder.amount.setText(data.get(position).getPayment_amount()+" "+data.get(position).getPayment_type());
        // An empty old amount hides the view. Otherwise the view is shown in the same
        // amount-and-type format, with the strike-through flag added to its existing paint flags.
        if(data.get(position).getOld_amount().equals("")) {
            holder.old_amount.setVisibility(View.GONE);
        }
        else{
            holder.old_amount.setVisibility(View.VISIBLE);
            holder.old_amount.setText(data.get(position).getOld_amount()+" "+data.get(position).getPayment_type());
            holder.old_amount.setPaintFlags( holder.old_amount.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastSelectedPosition = position;
                // Rebinding the whole range is what clears the previous row's highlight, since
                // afterwards only the tapped row matches lastSelectedPosition.
                notifyItemRangeChanged(0,data.size());
                ((InterfaceCommunicator)context).selectedPayment(data.get(position).getId()+"",data.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView amount,plan_name,old_amount;
        LinearLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            this.amount =  itemView.findViewById(R.id.amount);
            this.plan_name = itemView.findViewById(R.id.plan_txt);
            this.old_amount = itemView.findViewById(R.id.old_amount);
            this.layout = itemView.findViewById(R.id.layout);
        }
    }

}
