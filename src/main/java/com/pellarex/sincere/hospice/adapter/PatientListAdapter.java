/*
 * Fills patient rows in a RecyclerView with name parts, MR number, start-of-care date, benefit
 * period, address, and a photo that Glide fetches using the user token read from
 * SecurePreferences. Only one card is open at a time. mExpandedPosition names that card, and a tap
 * re-binds the old and new rows through notifyItemChanged, while prevExpandedPosition and
 * tempPosition let binding turn back the arrow of the card that closed. Each bind first sets card
 * margins in setLayout, which reads and writes static fields on PatientListFragment. The view
 * button opens PatientInfoActivity with the row's patient.
 */
package com.pellarex.sincere.hospice.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.transition.TransitionManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.PatientInfoActivity;
import com.pellarex.sincere.hospice.fragment.PatientListFragment;
import com.pellarex.sincere.hospice.helper.Converter;
import com.pellarex.sincere.hospice.object.Patient;
import com.pellarex.sincere.hospice.object.RecyclerViewData;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.List;

public class PatientListAdapter extends RecyclerView.Adapter<PatientListAdapter.NavViewHolder> {
    public static int intent;
    private static final String USERPREFERENCES = "userPreferences";
    private static final String agencyID = "agencyID";
    public Activity activity;
    /**
     * Position of the one open card, or -1 when every card is closed. Each bind compares its own
     * position with this.
     */
    private int mExpandedPosition = -1;
    /**
     * The open position as the last tap left it, so the next tap knows which row to re-bind to
     * close it.
     */
    private int prevExpandedPosition = -1;
    private int tempPosition = -1;
    private List<RecyclerViewData> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    private RecyclerView recyclerView;
    private SecurePreferences prefs;

    public PatientListAdapter(Context context, List<RecyclerViewData> data, Activity activity, RecyclerView recyclerView) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.activity = activity;
        this.recyclerView = recyclerView;
        // The store is opened with a key from the db_master string. loadPatientPhoto reads the
        // agency id and the userToken value from it.
        prefs = new SecurePreferences(context, USERPREFERENCES, context.getString(R.string.db_master), true);
    }

    /** Loads the patient's photo from the web service into the view, as a row shows it. */
    public static void loadPatientPhoto(Context context, SecurePreferences prefs, String patientId, ImageView photo) {
        // The path is GetImage/<agency id>/<patient id>.jpg under the configured protocol, host
        // and main path. Agency "12" and patient "P7" give ".../GetImage/12/P7.jpg".
        String imageURL = context.getString(R.string.protocol) + context.getString(R.string.url_ip) + context.getString(R.string.url_main) + "GetImage/" + prefs.getString(agencyID) + "/" + patientId + ".jpg";
        System.out.println(imageURL);
        LazyHeaders lazyHeaders = new LazyHeaders.Builder()
                .addHeader("MobileWebserviceToken", prefs.getString("userToken"))
                .build();
        // Glide decodes the response as a bitmap, center-crops it to the view and shows ic_user
        // until it loads. Loading into a recycled view replaces the earlier request for that view.
        Glide.with(context)
                .load(new GlideUrl(imageURL, lazyHeaders))
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.ic_user)
                .into(photo);
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.patient_row, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        final RecyclerViewData current = data.get(position);
        setLayout(holder, current, position);

        loadPatientPhoto(context, prefs, current.patient.getPatientId(), holder.patientImage);

        String benefitPeriod = current.patient.getEpisodeStart() + " - " + current.patient.getEpisodeEnd();
        String home = current.patient.getAddress() + ", " + current.patient.getCity() + ", " + current.patient.getZip();
        String lName = current.patient.getLname() + ",";
        String fName;
        String mName;
        String[] nameArray = new String[2];
        try {
            // This splits before the first '#' only, and the '#' stays at the start of the second
            // part. "Ann#2" gives "Ann" and "#2", while "Ann" gives a single element. If this
            // throws (no first name), the pre-sized two-element array is kept with an empty first
            // part.
            nameArray = current.patient.getFname().split("(?=#)", 2);
        } catch (Exception e) {
            e.printStackTrace();
            nameArray[0] = "";
        }
        // The middle name is appended straight to the first part with no space, and the '#' part
        // goes to the mName view. First name "Ann#2" with middle name "B" gives "AnnB" and "#2".
        fName = nameArray[0] + current.patient.getMname();
        mName = nameArray.length == 2 ? nameArray[1] : "";

        holder.lName.setText(lName);
        holder.fName.setText(fName);
        holder.mName.setText(mName);
        holder.patientMrNum.setText(current.patient.getMrnum());
        holder.socDate.setText(current.patient.getSoc());
        holder.benefitPeriod.setText(benefitPeriod);
        holder.home.setText(home);
        holder.patient = current.patient;

        // This is captured as final, so the click listener acts on the state the row had when it
        // was bound, not on the current mExpandedPosition.
        final boolean isExpanded = position == mExpandedPosition; // expanded state

        holder.otherInfo.setVisibility(isExpanded ? View.VISIBLE : View.GONE); // show/hide state
        holder.cardView.setActivated(isExpanded); // change state
        holder.expandButton.setActivated(!isExpanded); // change state
        // fix rotation glitch
        if (position == tempPosition && holder.expandButton.getRotation() == 180.0f) {
            holder.expandButton.animate().rotation(0.0f).start();
        }
        // use animation instead of instantly rotating button
        if (position == mExpandedPosition && holder.expandButton.getRotation() == 0.0f && holder.cardView.isActivated()) {
            holder.expandButton.animate().rotation(180.0f).start();
        }
        holder.expandButton.setRotation((isExpanded) ? (180.0f) : (0.0f));
        // functions when expanding and collapsing happens
        // primarily uses TransitionManager and itemChanged
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the open card sets -1 so every card closes. Tapping any other card opens
                // it at its current adapter position.
                mExpandedPosition = isExpanded ? -1 : holder.getAdapterPosition();
                // This is called before the notify calls so the size and visibility changes of the
                // re-bound rows are animated inside the RecyclerView.
                TransitionManager.beginDelayedTransition(recyclerView);
                // The card opened by the previous tap is re-bound so it closes, unless it is the
                // card being opened again. tempPosition marks it for the arrow reset. With card 2
                // open, tapping 5 re-binds 2 and 5 and leaves prev at 5. Tapping 5 again gives -1
                // and re-binds only 5.
                if (prevExpandedPosition != -1) {
                    tempPosition = prevExpandedPosition;
                    if (prevExpandedPosition != mExpandedPosition) {
                        notifyItemChanged(prevExpandedPosition);
                    }
                }
                if (mExpandedPosition != -1) {
                    notifyItemChanged(mExpandedPosition);
                }
                prevExpandedPosition = mExpandedPosition;
            }
        });

        // opens the details of the selected patient
        holder.viewPatientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Intent intent = new Intent(context, PatientInfoActivity.class);
                intent.putExtra("isFromPatientList", true);
                // The patient is looked up by position at tap time, not by the position it was
                // bound with; a row with no position then ignores the tap.
                intent.putExtra("patient", data.get(holder.getAdapterPosition()).patient);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        setHasStableIds(true);
        return super.getItemId(position);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up each row view once per holder, so binding only sets text, visibility and listeners.
     */
    class NavViewHolder extends RecyclerView.ViewHolder {
        //getting components from the view
        CircleImageView patientImage;
        Patient patient;
        TextView lName, fName, mName, patientMrNum, socDate, benefitPeriod, home;
        CardView cardView;
        LinearLayout mainInfo, otherInfo;
        ImageView expandButton;
        Button viewPatientButton;

        NavViewHolder(View itemView) {
            super(itemView);
            patientImage =  itemView.findViewById(R.id.patientImage);
            fName = itemView.findViewById(R.id.fName);
            lName = itemView.findViewById(R.id.lName);
            mName = itemView.findViewById(R.id.mName);
            patientMrNum = itemView.findViewById(R.id.patientMrNum);
            cardView = itemView.findViewById(R.id.cardView);
            mainInfo = itemView.findViewById(R.id.mainInfo);
            otherInfo = itemView.findViewById(R.id.otherInfo);
            expandButton = itemView.findViewById(R.id.expandButton);
            socDate = itemView.findViewById(R.id.socDate);
            benefitPeriod = itemView.findViewById(R.id.benefitPeriod);
            home = itemView.findViewById(R.id.home);
            viewPatientButton = itemView.findViewById(R.id.viewPatientButton);
        }
    }



    /**
     * Margins are given in dp and converted to pixels with Converter.dipToPixels. The cast needs
     * the view's layout params to be MarginLayoutParams.
     */
    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMargins(new Converter().dipToPixels(context, left), new Converter().dipToPixels(context, top), new Converter().dipToPixels(context, right), new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(lp);
    }

    /**
     * Gives each card 4dp side margins and an 8dp bottom margin, a 64dp top margin for the top
     * rows and a 112dp bottom margin for the last rows. Later checks override earlier ones. Top
     * rows are matched by object identity with patients recorded while PatientListFragment's
     * isFirst and isSecond flags are true.
     */
    private void setLayout(NavViewHolder holder, RecyclerViewData current, int position) {
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            // The second check runs before the first. On a bind where both flags are true, only
            // patientFirst is recorded, and the next bind records patientSecond.
            if (PatientListFragment.isSecond == true && PatientListFragment.isFirst == false) {
                PatientListFragment.patientSecond = current.patient;
                PatientListFragment.isSecond = false;
            }
            if (PatientListFragment.isFirst == true) {
                PatientListFragment.patientFirst = current.patient;
                PatientListFragment.isFirst = false;
            }

            if (PatientListFragment.patientFirst == current.patient || PatientListFragment.patientSecond == current.patient) {
                setMarginParams(holder.cardView, 4, 64, 4, 8);
            } else {
                setMarginParams(holder.cardView, 4, 0, 4, 8);
            }
            // With an even count the last two positions get the 112dp bottom margin, with an odd
            // count only the last. With 4 items that is positions 2 and 3; with 5, only position
            // 4.
            if (data.size() % 2 == 0) {
                if (data.size() - 1 == position || data.size() - 2 == position) {
                    setMarginParams(holder.cardView, 4, 0, 4, 112);
                }
            } else {
                if (data.size() - 1 == position) {
                    setMarginParams(holder.cardView, 4, 0, 4, 112);
                }
            }
            // With one or two items every card gets the top margins, which overrides the bottom
            // margin set above.
            if (data.size() == 1 || data.size() == 2) {
                setMarginParams(holder.cardView, 4, 64, 4, 8);
            }
        } else {
            // On phones only one top patient is tracked, and only the last position gets 112dp.
            // With 3 items that is position 2, while a single item keeps 64dp top and 8dp bottom.
            if (PatientListFragment.isFirst == true) {
                PatientListFragment.patientFirst = current.patient;
                PatientListFragment.isFirst = false;
            }
            if (PatientListFragment.patientFirst == current.patient) {
                setMarginParams(holder.cardView, 4, 64, 4, 8);
            } else {
                setMarginParams(holder.cardView, 4, 0, 4, 8);
            }
            if (data.size() - 1 == position) {
                setMarginParams(holder.cardView, 4, 0, 4, 112);
            }
            if (data.size() == 1) {
                setMarginParams(holder.cardView, 4, 64, 4, 8);
            }
        }
    }
}
