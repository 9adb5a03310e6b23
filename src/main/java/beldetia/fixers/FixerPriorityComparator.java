package beldetia.fixers;

import java.util.Comparator;

/**
 * Compares {@link StructureFixer} objects by priority.
 * 
 * 
 */
public class FixerPriorityComparator implements Comparator {
	/**
	 * Invokes {@link #compare(StructureFixer, StructureFixer)} method.
	 */
	@Override
	public int compare(Object lhs, Object rhs) {
		// A non-fixer argument throws ClassCastException.
		StructureFixer f1 = (StructureFixer) lhs;
		StructureFixer f2 = (StructureFixer) rhs;
		return compare(f1, f2);
	}

	/**
	 * Compares {@link StructureFixer} objects by priority.
	 * 
	 * @param lhs
	 *            Fixer object.
	 * @param rhs
	 *            Fixer object.
	 * @return a negative integer, zero, or a positive integer as this
	 *         <code>lhs</code> priority is greater than, equal to, or less than
	 *         the specified object's priority.
	 */
	public int compare(StructureFixer lhs, StructureFixer rhs) {
		// This compares in descending order, so higher priority sorts first.
		return Integer.compare(rhs.getDescriptor().getPriority(), lhs.getDescriptor().getPriority());
	}
}
