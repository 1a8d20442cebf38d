/* Backend replacement (see Backend): the operations of parts 2 (me and settings). */
package backend;

class Me {
	static void register(final Backend b) {
	}
}
