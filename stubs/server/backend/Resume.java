/* Backend replacement (see Backend): the operations of part 7 (résumé and profile). */
package backend;

class Resume {
	static void register(final Backend b) {
	}
}
