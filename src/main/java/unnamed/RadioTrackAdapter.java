/*
 * Shows a list of TrackObjects as rows, and a null entry in the list becomes a loading row instead
 * of a track row. getItemViewType picks the row kind by whether the entry is null,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only track rows.
 * setTracks adopts the caller's list and redraws everything. appendTracks adds to the end of the
 * current list and announces only the new range. A tap on a track row reports its adapter position
 * to the listener.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.renrotix.listen.model.TrackObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Track rows of a radio and of the audio search results. A null entry is shown as a loading row.
 */
public class RadioTrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnRadioTrackClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * These are the view-type codes that getItemViewType returns and onCreateViewHolder checks;
     * any value other than TYPE_LOADING gets a track row.
     */
    private static final int TYPE_TRACK = 0;
    private static final int TYPE_LOADING = 1;

    private Activity activity;
    private ArrayList<TrackObject> tracks = new ArrayList<>();
    private OnRadioTrackClickListener listener;

    public RadioTrackAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(OnRadioTrackClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<TrackObject> getTracks() {
        return tracks;
    }

    public void setTracks(ArrayList<TrackObject> tracks) {
        // The adapter keeps this exact list, so a later appendTracks call also grows the caller's
        // list.
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    public void appendTracks(ArrayList<TrackObject> more) {
        // Example: with 20 tracks and 10 more appended, start is 20 and rows 20 to 29 are
        // announced as inserted, so the existing rows are not rebound.
        int start = tracks.size();
        tracks.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    @Override
    public int getItemViewType(int position) {
        return tracks.get(position) == null ? TYPE_LOADING : TYPE_TRACK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            // The loading row has no fields and nothing to bind. RecyclerView.ViewHolder is
            // abstract, so an empty anonymous subclass is used to create it.
            return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_video_loading, parent, false)) {
            };
        }
        return new TrackHolder(LayoutInflater.from(activity).inflate(R.layout.item_radio_track, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TrackObject track = tracks.get(position);
        // Loading rows have nothing to bind. Returning here also keeps the TrackHolder cast below
        // from meeting the plain loading holder.
        if (track == null) {
            return;
        }
        TrackHolder trackHolder = (TrackHolder) holder;
        trackHolder.titleText.setText(track.getTitle());
        trackHolder.artistText.setText(track.getUsername());
        // formatTime prints whole minutes and seconds, so a duration of 185000 ms shows as 03:05.
        trackHolder.durationText.setText(TimeFormatter.formatTime(track.getDuration()));
        // With no artwork address the audio icon is set directly. With an address, the icon shows
        // while the image loads and stays on error, which also replaces artwork left on a recycled
        // row.
        if (!TextUtils.isEmpty(track.getArtworkUrl())) {
            Picasso.with(activity).load(track.getArtworkUrl()).placeholder(R.drawable.ic_audio).error(R.drawable.ic_audio).into(trackHolder.artworkImage);
        } else {
            trackHolder.artworkImage.setImageResource(R.drawable.ic_audio);
        }
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    class TrackHolder extends RecyclerView.ViewHolder {
        ImageView artworkImage;
        TextView titleText;
        TextView artistText;
        TextView durationText;

        TrackHolder(View itemView) {
            super(itemView);
            artworkImage = (ImageView) itemView.findViewById(R.id.img_artwork);
            titleText = (TextView) itemView.findViewById(R.id.txt_title);
            artistText = (TextView) itemView.findViewById(R.id.txt_artist);
            durationText = (TextView) itemView.findViewById(R.id.txt_duration);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, getAdapterPosition());
                }
            });
        }
    }
}
