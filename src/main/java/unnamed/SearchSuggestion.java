package unnamed;

/**
 * One suggested search text under the search bar.
 */
public class SearchSuggestion {

    private final String text;

    public SearchSuggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
