package unnamed;

/**
 * Told when the radio detail page opens (true: bottom menu hidden, drawer locked) or closes.
 */
public interface RadioDetailsListener {
    void onRadioDetailsShown(boolean shown);
}
