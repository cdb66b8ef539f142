package unnamed;

/**
 * Callbacks from the search page to its host screen.
 */
public interface SearchListener {
    void onKeywordSelected(String keyword);

    void onLoadingStarted();

    void onLoadingFinished();
}
