package unnamed;

import android.content.Context;

import com.renrotix.listen.AndroidHost;
import com.renrotix.listen.model.TrackObject;
import com.renrotix.listen.model.VideoObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchClientsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        new AndroidHost();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void videoPagesFollowTheNextPageTokenAndANewQueryStartsOver() {
        PlaylistStore2 store = new PlaylistStore2(context);
        ArrayList<VideoObject> all = store.searchVideos("session");
        assertEquals(20, all.size());
        assertEquals(24, store.getTotalResults());
        assertEquals("20", store.getNextPageToken());
        all.addAll(store.loadMoreVideos());
        assertNull(store.getNextPageToken());
        assertTrue(store.loadMoreVideos().isEmpty());
        Set<String> ids = new HashSet<>();
        for (VideoObject video : all) {
            assertTrue(video.getName().contains("(Session)"));
            ids.add(video.getYtId());
        }
        assertEquals(24, ids.size());
        assertEquals(5, store.searchVideos("orchard").size());
        assertNull(store.getNextPageToken());
    }

    @Test
    public void paginatorEndsWithTheCatalogueAndANewQueryStartsOver() {
        Paginator paginator = new Paginator();
        ArrayList<TrackObject> all = TrackLoader.loadTracks(context, "night", paginator);
        assertEquals(20, all.size());
        assertTrue(paginator.hasNext());
        all.addAll(TrackLoader.loadTracks(context, paginator));
        assertFalse(paginator.hasNext());
        Set<Object> ids = new HashSet<>();
        for (TrackObject track : all) ids.add(track.getId());
        assertEquals(30, ids.size());
        ArrayList<TrackObject> lanterns = TrackLoader.loadTracks(context, "lanterns", paginator);
        assertEquals(3, lanterns.size());
        assertEquals("Silver Lanterns at Night", lanterns.get(0).getTitle());
        assertEquals("Fennel & Ash", lanterns.get(0).getUsername());
        assertFalse(paginator.hasNext());
    }

    @Test
    public void aFailedRequestGivesAnEmptyPageAndNoNextPage() {
        PlaylistStore2 store = new PlaylistStore2(context);
        store.searchVideos("session");
        Paginator paginator = new Paginator();
        TrackLoader.loadTracks(context, "night", paginator);
        String service = System.getProperty("listen.service");
        try {
            System.setProperty("listen.service", "http://127.0.0.1:1");
            assertTrue(store.searchVideos("session").isEmpty());
            assertNull(store.getNextPageToken());
            assertTrue(TrackLoader.loadTracks(context, "night", paginator).isEmpty());
            assertFalse(paginator.hasNext());
            assertTrue(PlaylistStore2.getSuggestions("night").isEmpty());
        } finally {
            System.setProperty("listen.service", service);
        }
    }
}
