/* Backend replacement (see Backend): the operations of part 11 (older module: field work). */
package backend;

class FieldWork {
	static void register(final Backend b) {
	}
}
