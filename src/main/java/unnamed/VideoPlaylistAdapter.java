/*
 * Lists PlaylistEntry names in a RecyclerView, one TextView per row, and reports row taps to an
 * optional listener. setPlaylists swaps in a new list and redraws every row, and getPlaylists
 * returns the held list itself. Each ViewHolder registers itself as its row's click listener once,
 * when it is created, so binding only sets the name.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrotix.listen.R;

import java.util.ArrayList;

/**
 * Rows of the local video playlists (My Playlist > Video).
 */
public class VideoPlaylistAdapter extends RecyclerView.Adapter<VideoPlaylistAdapter.ViewHolder> {

    public interface OnVideoPlaylistClickListener {
        void onItemClick(View view, int position);
    }

    private Context context;
    private ArrayList<PlaylistEntry> playlists = new ArrayList<PlaylistEntry>();
    private OnVideoPlaylistClickListener listener;

    public VideoPlaylistAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnVideoPlaylistClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<PlaylistEntry> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(ArrayList<PlaylistEntry> playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(playlists.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    /**
     * Kept as an inner, non-static class so that onClick can read the adapter's listener field.
     * The tapped position is looked up when the click happens.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.txt_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps that arrive before a listener is set are ignored.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
