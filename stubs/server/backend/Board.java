/* Backend replacement (see Backend): the operations of part 9 (community board). */
package backend;

class Board {
	static void register(final Backend b) {
	}
}
