/*
 * Shows VideoObjects as rows with a thumbnail, a title and an author, and getItemViewType turns
 * any null entry into a loading row. setItems adopts the caller's list. addItems appends to that
 * same list and announces only the new range, so a caller can add or remove a null placeholder in
 * the list it holds and then notify the adapter. Taps on video rows report their adapter position
 * to an optional listener; loading rows take no taps.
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
 * Rows of video results. The adapter keeps the list it is given, so a null entry the caller adds
 * shows as a loading row.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * These are the codes for the two row kinds; onCreateViewHolder builds a loading row only for
     * TYPE_LOADING.
     */
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_LOADING = 1;

    private Context context;
    private ArrayList<VideoObject> items = new ArrayList<>();
    private OnItemClickListener listener;

    public VideoAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<VideoObject> getItems() {
        return items;
    }

    public void setItems(ArrayList<VideoObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<VideoObject> more) {
        // Example: with 10 items and 5 more, start is 10 and rows 10 to 14 are announced, leaving
        // earlier rows untouched. If the list ends in a null placeholder, the new items go after
        // it.
        int start = items.size();
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? TYPE_LOADING : TYPE_VIDEO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract, and
            // the loading row has nothing to bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_loading, parent, false)) {
            };
        }
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoObject video = items.get(position);
        // Loading rows return here before the VideoHolder cast, which their plain holder would not
        // pass.
        if (video == null) {
            return;
        }
        VideoHolder videoHolder = (VideoHolder) holder;
        videoHolder.title.setText(video.getName());
        videoHolder.author.setText(video.getAuthor());
        // The placeholder covers the thumbnail while it loads and stays if the load fails, which
        // replaces any picture left on a recycled row.
        Picasso.with(context).load(video.getImage()).placeholder(R.drawable.thumb_no_fill_image)
                .error(R.drawable.thumb_no_fill_image).into(videoHolder.thumb);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView title;
        TextView author;

        VideoHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.img_thumb);
            title = (TextView) view.findViewById(R.id.txt_title);
            author = (TextView) view.findViewById(R.id.txt_author);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is tapped, and taps are ignored while no
                    // listener is set.
                    if (listener != null) listener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
