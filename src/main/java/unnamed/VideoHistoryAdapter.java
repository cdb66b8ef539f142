/*
 * Binds a list of VideoObject rows (thumbnail, title, author) into a RecyclerView and reports row
 * taps to an optional listener. setVideos replaces the whole list and redraws every row.
 * onItemDismiss removes one row, sets its history value to 0 and writes it back through
 * VideoManager before announcing the removal. getVideos returns the held list itself, so callers
 * who change it must notify the adapter themselves.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.renrotix.listen.model.VideoObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the watched videos; a swipe (onItemDismiss) clears the row's history mark.
 */
public class VideoHistoryAdapter extends RecyclerView.Adapter<VideoHistoryAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context context;
    private ArrayList<VideoObject> videos = new ArrayList<>();
    private OnItemClickListener listener;

    public VideoHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<VideoObject> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoObject> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position throws from ArrayList.remove before anything is stored. The
     * database update runs before notifyItemRemoved, so the RecyclerView is told only after the
     * list is already shorter.
     */
    public void onItemDismiss(int position) {
        VideoObject video = videos.remove(position);
        video.setHistory(0);
        new VideoManager(context).updateHistory(video);
        notifyItemRemoved(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        VideoObject video = videos.get(position);
        holder.title.setText(video.getName());
        holder.author.setText(video.getAuthor());
        // Picasso loads the thumbnail asynchronously, and the same drawable is shown while loading
        // and when the load fails.
        Picasso.with(context).load(video.getImage()).placeholder(R.drawable.thumb_no_fill_image)
                .error(R.drawable.thumb_no_fill_image).into(holder.thumb);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, not captured at bind time, so a row
                // moved up by an earlier dismissal reports its current index.
                if (listener != null) listener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView title;
        TextView author;

        ViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.img_thumb);
            title = (TextView) view.findViewById(R.id.txt_title);
            author = (TextView) view.findViewById(R.id.txt_author);
        }
    }
}
