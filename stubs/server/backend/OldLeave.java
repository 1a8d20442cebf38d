/* Backend replacement (see Backend): the operations of part 10 (older module: leave and overtime). */
package backend;

class OldLeave {
	static void register(final Backend b) {
	}
}
