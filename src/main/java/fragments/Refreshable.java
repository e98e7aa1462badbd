package fragments;

/** Something that can be refreshed. */
public interface Refreshable {

	/**
	 * Implementers update what they show from the current state.
	 */
	void refresh();
}
