package pt.solnonix.android.visitportugal.models;

/**
 * The server's answer to adding an item to the user's contents: the text of its "error" field.
 */
public class AddToMyContentsResult {

    private String result;

    public AddToMyContentsResult() {
    }

    public AddToMyContentsResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
