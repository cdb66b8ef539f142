package unnamed;

/**
 * Paging state of one audio search: the query, the offset of the next page and whether the
 * catalogue reported one. TrackLoader moves it on.
 */
public class Paginator {

    static final int PAGE_SIZE = 20;

    String query = "";
    int offset;
    boolean next;

    public boolean hasNext() {
        return next;
    }
}
