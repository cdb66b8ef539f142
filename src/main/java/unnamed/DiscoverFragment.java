package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.renrotix.listen.model.RadioObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists radios fetched as JSON. Tapping one opens RadioDetailsFragment in frame_main.
 */
public class DiscoverFragment extends Fragment {

    private AppSettings prefs;
    private Activity activity;
    private RecyclerView recyclerView;
    private RadioAdapter adapter;
    private AsyncLoader loadTask;

    private ProgressBar progressBar;
    private View emptyView;
    private TextView emptyText;

    private ArrayList<RadioObject> radios;
    RadioDetailsFragment detailFragment;

    RadioDetailsListener callback;

    /**
     * Must be set before any item tap or back handling, since openDetail and handleBack call it
     * without a null check.
     */
    public void setCallback(RadioDetailsListener callback){
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.view_fragment_discover, container, false);
        initViews(view);

        return view;
    }

    protected void initViews(View view) {

        activity = getActivity();
        prefs = new AppSettings(activity);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new RadioAdapter(activity);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new RadioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openDetail(adapter.getItems().get(position));
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        emptyView = view.findViewById(R.id.view_empty);
        emptyText = (TextView) view.findViewById(R.id.txt_empty);
        emptyText.setText("No result");
        loadRadios();
    }

    private void openDetail(RadioObject radioObject){
        callback.onRadioDetailsShown(true);
        detailFragment = new RadioDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("radioObject", radioObject);
        detailFragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_main, detailFragment);
        // Added to the back stack so that popBackStack() in handleBack returns to this list.
        transaction.addToBackStack(null);
        transaction.commit();
        detailFragment.setListener(callback);
    }

    private void loadRadios() {
        if(loadTask != null){
            loadTask.cancel();
            loadTask = null;
        }
        // A fresh list on every call; onPostExecute hands this list to the adapter.
        radios = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        loadTask = new AsyncLoader(activity) {
            @Override
            protected void doInBackground() {
                // Any failure, such as an empty response, bad JSON or a missing key, is caught
                // here. Items parsed before the failure stay in radios, and the empty view shows
                // if there are none.
                try {
                    Log.e("DiscoverFragment", "doInBackground()---> : " + "111111");
                    // The address goes through AppUtils.transform before the request is made.
                    String result = HttpRequester.request(AppUtils.transform("aHR0cDovL21zb2Z0ZGF0YS5jb20vczAvYXBpL1NlcnZpY2VzL011c2ljQ2xvdW5kL2dldEFsbEl0ZW1z"), null);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject responseObject = new JSONObject(result);
                        // The response must hold an "Items" array, and each entry needs all eight
                        // keys; getInt and getString throw when a key is missing.
                        JSONArray items = responseObject.getJSONArray("Items");
                        if(items.length() > 0){
                            for (int i=0; i<items.length(); i++){
                                JSONObject jsonObject = items.getJSONObject(i);
                                RadioObject object = new RadioObject();
                                object.setId(jsonObject.getInt("id"));
                                object.setCount(jsonObject.getInt("Count"));
                                object.setArtworkUrl(jsonObject.getString("Artwork_url"));
                                object.setCreatedAt(jsonObject.getString("Created_at"));
                                object.setSubtitle(jsonObject.getString("Subtitle"));
                                object.setTitle(jsonObject.getString("Title"));
                                object.setUid(jsonObject.getString("Uid"));
                                object.setWebLink(jsonObject.getString("Web_link"));
                                radios.add(object);
                            }
                            Log.e("DiscoverFragment", "doInBackground()---> : " + "22222");
                        }
                    }
                }  catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("DiscoverFragment", "doInBackground()---> : " + "23232323");
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();

                Log.e("DiscoverFragment", "onPostExecute()---> : " + "333333");
                progressBar.setVisibility(View.GONE);
                adapter.setItems(radios);
                Log.e("DiscoverFragment", "onPostExecute()---> : " + "444444");
                if (radios.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

            }
        };
        loadTask.start();
    }

    /**
     * Returns false when it consumed back by popping the detail page, and true when the caller
     * should handle back itself.
     */
    public boolean handleBack() {

        if (detailFragment != null && detailFragment.isVisible()) {
            getActivity().getSupportFragmentManager().popBackStack();
            callback.onRadioDetailsShown(false);
            return false;
        }
        return true;
    }

}
