/* Backend replacement (see Backend): the operations of parts 3 and 4 (attendance and approvals). */
package backend;

class Attendance {
	static void register(final Backend b) {
	}
}
