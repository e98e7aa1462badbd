/*
 * Stand-in for the wheel-picker library's scrolling listener (the library is not served by any
 * registry).
 */
package kankan.wheel.demo;

public interface f {
	/** A drag on the wheel started. */
	void a();

	/** The drag ended. */
	void b();
}
