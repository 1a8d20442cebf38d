/* Backend replacement (see Backend): the operations of part 8 (contacts and chat messages). */
package backend;

class Contacts {
	static void register(final Backend b) {
	}
}
