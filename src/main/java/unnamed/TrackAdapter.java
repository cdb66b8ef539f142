/*
 * Binds TrackObjects to rows with a title, an uploader name and a thumbnail. The title is coloured
 * for the track whose id equals the playing-track id stored in AppSettings. The AppSettings
 * instance is created once with the adapter and read on every bind, so the highlight follows the
 * stored value whenever rows are rebound. onItemDismiss, called by SwipeDeleteCallback, clears a
 * track's history mark through TrackManager and then drops its row. Taps report the row's adapter
 * position to the listener.
 */
package unnamed;

import android.content.Context;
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
 * Rows of tracks (audio history, player queue, playlist tracks). The row of the track that
 * AppSettings holds as playing is drawn in the theme's primary colour.
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context context;
    private AppSettings settings;
    private ArrayList<TrackObject> tracks = new ArrayList<>();
    private OnItemClickListener listener;

    public TrackAdapter(Context context) {
        this.context = context;
        // Read at each bind for the playing id and the theme colour, so the highlight moves only
        // when rows are rebound after the stored playing track changes.
        this.settings = new AppSettings(context);
    }

    public void setTracks(ArrayList<TrackObject> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Swipe delete: clears the track's history mark and removes its row. */
    public void onItemDismiss(int position) {
        // Setting the history id to 0 and saving it through updateHistory takes the track out of
        // the stored history. The row is removed only after that update, and position must be a
        // valid index into the current list.
        TrackObject track = tracks.get(position);
        track.setIdHistory(0);
        new TrackManager(context).updateHistory(track);
        tracks.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_track, parent, false);
        return new TrackHolder(view);
    }

    @Override
    public void onBindViewHolder(final TrackHolder holder, int position) {
        TrackObject track = tracks.get(position);
        holder.titleText.setText(track.getTitle());
        holder.usernameText.setText(track.getUsername());
        // Both branches set a colour, so a recycled row that was highlighted goes back to the
        // fixed default colour.
        if (track.getId() == settings.getPlayingTrackId()) {
            holder.titleText.setTextColor(settings.getColorTheme().getPrimaryColor());
        } else {
            holder.titleText.setTextColor(0xff212121);
        }
        // With no artwork address the placeholder is set directly, which also clears a picture
        // left on a recycled row.
        if (!TextUtils.isEmpty(track.getArtworkUrl())) {
            Picasso.with(context)
                    .load(track.getArtworkUrl())
                    .placeholder(R.drawable.thumb_no_fill_image)
                    .error(R.drawable.thumb_no_fill_image)
                    .into(holder.thumbImage);
        } else {
            holder.thumbImage.setImageResource(R.drawable.thumb_no_fill_image);
        }
        // The handler calls the listener without a check, so setOnItemClickListener must come
        // before rows are tapped. The position is read at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    public static class TrackHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        TextView titleText, usernameText;

        TrackHolder(View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.img_thumb_track);
            titleText = (TextView) itemView.findViewById(R.id.txt_title_track);
            usernameText = (TextView) itemView.findViewById(R.id.txt_username_track);
        }
    }
}
