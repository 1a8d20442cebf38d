/* Backend replacement (see Backend): the operations of parts 5 and 6 (find work and recommendations). */
package backend;

class Jobs {
	static void register(final Backend b) {
	}
}
