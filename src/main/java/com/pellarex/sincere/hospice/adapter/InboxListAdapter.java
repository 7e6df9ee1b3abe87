/*
 * Lists inbox messages with the sender, a subject and message text rendered from HTML, and a send
 * date cut to the day. Rows with no opened date are drawn bold on white, and the rest normal on a
 * darkened white. The last row gets a border of 4 and a bottom margin of 56 through dipToPixels. A
 * tap passes the message to InboxFragment.executeOpenMessage, so the fragment given must be an
 * InboxFragment.
 */
package com.pellarex.sincere.hospice.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.fragment.InboxFragment;
import com.pellarex.sincere.hospice.helper.Converter;
import com.pellarex.sincere.hospice.object.RecyclerViewData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InboxListAdapter extends RecyclerView.Adapter<InboxListAdapter.NavViewHolder> {

    private List<RecyclerViewData> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Fragment fragment;
    private Context context;
    private int white;
    private int darkenedWhite;

    public InboxListAdapter(Context context, List<RecyclerViewData> data, Fragment fragment) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.fragment = fragment;
        this.context = context;

        // Both colours are resolved once here, so each bind only applies the stored ints.
        white = context.getResources().getColor(R.color.white);
        darkenedWhite = context.getResources().getColor(R.color.darkened_white);
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.inbox_row, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        RecyclerViewData current = data.get(position);

        holder.senderName.setText(current.inbox.getFromUser());
        // Subject and body are parsed as HTML, so their tags render as formatting rather than
        // appearing as text.
        holder.messageSubject.setText(Html.fromHtml(current.inbox.getSubject()));
        holder.messageContent.setText(Html.fromHtml(current.inbox.getMessageText()));

        // The send date is parsed with the long pattern and shown as the date only. For example,
        // "03/14/2017 09:30:00 AM" becomes "03/14/2017". The server writes AM and PM in English
        // whatever the device's language, so the pattern reads them in US English.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss aa", Locale.US);
        // The shorter pattern keeps month, day and year in that order whatever the device locale.
        SimpleDateFormat sd = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

        try {
            Date date = sdf.parse(current.inbox.getSendDate());
            String parsedDate = sd.format(date);
            holder.dateSent.setText(parsedDate);
        } catch (ParseException e) {
            // A send date that does not match the pattern leaves the date blank instead of
            // stopping the bind. Clearing the text also removes a date left behind by a recycled
            // holder.
            e.printStackTrace();
            holder.dateSent.setText("");
        }

        // Both branches set the border and the margin, since a recycled holder keeps whatever its
        // last bind set. With three messages, only position 2 gets the border of 4 and the margin
        // of 56.
        if (data.size() - 1 == position) {
            ViewGroup.LayoutParams params = holder.border.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = new Converter().dipToPixels(context, 4);
            setMarginParams(holder.cardView, 0, 0, 0, 56);
        } else {
            ViewGroup.LayoutParams params = holder.border.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = new Converter().dipToPixels(context, 1);
            setMarginParams(holder.cardView, 0, 0, 0, 0);
        }

        // Every bind sets all four typefaces and the background in both branches, so a holder
        // reused from an opened row does not stay bold, and a bold row does not stay normal. Only
        // an exactly empty opened date counts as unopened, and getOpenedDate() must not return
        // null.
        if (current.inbox.getOpenedDate().equalsIgnoreCase("")) {
            holder.senderName.setTypeface(null, Typeface.BOLD);
            holder.dateSent.setTypeface(null, Typeface.BOLD);
            holder.messageSubject.setTypeface(null, Typeface.BOLD);
            holder.messageContent.setTypeface(null, Typeface.BOLD);
            holder.cardView.setBackgroundColor(white);
        } else {
            holder.senderName.setTypeface(null, Typeface.NORMAL);
            holder.dateSent.setTypeface(null, Typeface.NORMAL);
            holder.messageSubject.setTypeface(null, Typeface.NORMAL);
            holder.messageContent.setTypeface(null, Typeface.NORMAL);
            holder.cardView.setBackgroundColor(darkenedWhite);
        }

        // The message is looked up by getAdapterPosition() at click time, and a row that has no
        // position then (being removed or rebound) ignores the tap.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                ((InboxFragment) fragment).executeOpenMessage(
                        data.get(holder.getAdapterPosition()).inbox);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {

        TextView senderName;
        TextView dateSent;
        TextView messageSubject;
        TextView messageContent;
        RelativeLayout cardView;
        View border;

        NavViewHolder(View itemView) {
            super(itemView);
            senderName = (TextView) itemView.findViewById(R.id.senderName);
            dateSent = (TextView) itemView.findViewById(R.id.dateSent);
            messageSubject = (TextView) itemView.findViewById(R.id.messageSubject);
            messageContent = (TextView) itemView.findViewById(R.id.messageContent);
            cardView = (RelativeLayout) itemView.findViewById(R.id.cardView);
            border = itemView.findViewById(R.id.border);
        }
    }

    /**
     * Each of the four values goes through Converter.dipToPixels. The cardView's params must be
     * MarginLayoutParams for the cast to hold.
     */
    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(
                new Converter().dipToPixels(context, left),
                new Converter().dipToPixels(context, top),
                new Converter().dipToPixels(context, right),
                new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(params);
    }
}
