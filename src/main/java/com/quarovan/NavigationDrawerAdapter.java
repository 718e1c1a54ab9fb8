/*
 * Binds the drawer's NavDrawerItem list to RecyclerView rows, each showing the drawer_separator
 * string and the item title. Row and icon sizes come from Utils.screenHeight, so MainActivity's
 * Init must have filled it first. The row at selectedItem is colored with the primary color and
 * the rest black, except a row whose title contains "paytm", which gets a fixed two-color label in
 * larger text. Every row hides its icon and makes its divider view invisible.
 */
package com.quarovan;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {
    private List<NavDrawerItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Read only in onBindViewHolder, so a change shows on a row only when that row is bound again.
     */
    public int selectedItem = 0;

    NavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        NavDrawerItem current = data.get(position);
        holder.txtTitle.setText(mContext.getString(R.string.drawer_separator) + " " + current.getTitle());

        // Row height is an eighteenth of the screen height, e.g. 2340 / 18 = 130 px.
        holder.txtTitle.getLayoutParams().height = Utils.screenHeight / 18;

        // Matched case-insensitively anywhere in the title; the row then shows the fixed label
        // "Paytm Transfer" whatever the rest of the title is, and is never highlighted.
        if (current.getTitle().toLowerCase().contains("paytm")) {
            String name = "<font color='#052C72'>Pay</font>" + "<font color='#01BAF2'>tm</font>" + " Transfer";
            holder.txtTitle.setText(Html.fromHtml(mContext.getString(R.string.drawer_separator) + " " + name));
            holder.txtTitle.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
        } else {
            // The appearance is applied before the color because setTextAppearance can replace the
            // text color.
            holder.txtTitle.setTextAppearance(mContext, android.R.style.TextAppearance_Small);
            if (selectedItem == position) {
                holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            }
        }
        // Applied after setTextAppearance, which can also change the typeface.
        holder.txtTitle.setTypeface(Utils.font, Typeface.BOLD);

        // The icon is a square a fifteenth of the screen height, e.g. 156 px for 2340 px.
        holder.imageViewIcon.getLayoutParams().width = Utils.screenHeight / 15;
        holder.imageViewIcon.getLayoutParams().height = Utils.screenHeight / 15;

        holder.imageViewIcon.setVisibility(View.GONE);
        holder.view.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;
        private ImageView imageViewIcon;
        private View view;

        MyViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            imageViewIcon = (ImageView) itemView.findViewById(R.id.imageViewIcon);
            view = itemView.findViewById(R.id.view);
        }

    }
}
