/*
 * Shows sent messages as RecyclerView rows. Each row has the recipient, the subject and text
 * rendered from HTML, and a send date shortened to month/day/year. onCreateViewHolder inflates
 * inbox_row and caches its views in NavViewHolder, and onBindViewHolder fills them from the inbox
 * Message of the RecyclerViewData at that position. Tapping a row opens MessageActivity with that
 * Message. When Check.isNetworkAvailable returns true, the tap also runs openMessage in the
 * background, which calls MessageService.openMessage with the user token read from
 * InboxFragment.prefs.
 */
package com.pellarex.sincere.hospice.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.MessageActivity;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.webservice.MessageService;
import com.pellarex.sincere.hospice.fragment.InboxFragment;
import com.pellarex.sincere.hospice.helper.Converter;
import com.pellarex.sincere.hospice.object.Message;
import com.pellarex.sincere.hospice.object.RecyclerViewData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SentListAdapter extends RecyclerView.Adapter<SentListAdapter.NavViewHolder> {
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty default with the caller's own list object, so binds and
     * counts read that list as it is at the time.
     */
    private List<RecyclerViewData> data = Collections.emptyList();
    private Context context;

    public SentListAdapter(Context context, List<RecyclerViewData> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public SentListAdapter.NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the parent supply layout params while the
        // RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.inbox_row, parent, false);
        return new SentListAdapter.NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        RecyclerViewData current = data.get(position);
        // The senderName view of inbox_row is filled with getToUser(), not with a sender.
        holder.senderName.setText(current.inbox.getToUser());
        // Html.fromHtml turns markup in the subject and text into styled text, so tags are not
        // shown raw.
        holder.messageSubject.setText(Html.fromHtml(current.inbox.getSubject()));
        holder.messageContent.setText(Html.fromHtml(current.inbox.getMessageText()));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        SimpleDateFormat sd = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        // A send date is expected as "yyyy-MM-dd HH:mm:ss.SSS" and is shown as month/day/year,
        // with the time dropped. If parsing fails, dateSent is cleared, so a recycled row does not
        // keep another message's date.
        try {
            Date date = sdf.parse(current.inbox.getSendDate());
            String parsedDate = sd.format(date);
            holder.dateSent.setText(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.dateSent.setText("");
        }

        // The last row gets a thicker border and extra bottom margin
        if (data.size() - 1 == position) {
            // Both branches set the border height and the card margin, so a holder last used for
            // the final row is reset when it is bound elsewhere. With five items, only position 4
            // gets the 4 dp border and the 56 dp bottom margin, and positions 0 to 3 get 1 dp and
            // no margin.
            ViewGroup.LayoutParams params = holder.border.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = new Converter().dipToPixels(context, 4);
            setMarginParams(holder.cardView, 0, 0, 0, 56);
        } else {
            ViewGroup.LayoutParams params = holder.border.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = new Converter().dipToPixels(context, 1);
            setMarginParams(holder.cardView, 0, 0, 0, 0);
        }

        // Each bind installs a fresh listener on the card, replacing the one left from the
        // holder's previous row.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Intent i = new Intent(context, MessageActivity.class);
                // The position is read when the click happens, not when the row was bound, so the
                // click follows the item if the list shifts after binding. A row with no position
                // then (being removed or rebound) ignores the tap.
                i.putExtra("content", data.get(holder.getAdapterPosition()).inbox);
                // The activity starts first. The server call runs only when a network is reported,
                // so a tap while offline opens the message with no call at all.
                context.startActivity(i);
                if (Check.isNetworkAvailable(context))
                    new openMessage().execute(data.get(holder.getAdapterPosition()).inbox);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {
        TextView senderName, dateSent, messageSubject, messageContent;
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
     * Each margin is given in dp and converted through Converter before it is applied, and
     * setLayoutParams makes the view lay out again. The card's layout params must be
     * MarginLayoutParams, or the cast throws.
     */
    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(new Converter().dipToPixels(context, left), new Converter().dipToPixels(context, top), new Converter().dipToPixels(context, right), new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(params);
    }

    // Notifies the server that the message was opened
    private class openMessage extends AsyncTask<Message, Void, Boolean> {
        Message message;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Message... params) {
            // Stays null when the service returns null, and onPostExecute treats null the same as
            // false.
            Boolean result = null;
            // Runs on a background thread and reads the token from the static prefs field of
            // InboxFragment, so that field must be set before any row is tapped.
            String response = MessageService.openMessage(params[0], InboxFragment.prefs.getString("userToken"), context);
            if (response != null) {
                result = true;
                message = params[0];
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A failure is only printed to standard output, and the user sees nothing.
            if (result == null || !result) {
                System.out.println("Error connecting to the server");
            }
        }
    }
}
