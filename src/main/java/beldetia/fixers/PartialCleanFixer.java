package beldetia.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.BasicCheckerRunner;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Partially creates 2D coordinates for the selected atoms. If the connection
 * of rigid rings and terminal fragments results rigid bonds not fixable by
 * partial cleaning in the selected atom set, then this result is not available.
 */
@Fixes({StructureCheckerErrorType.BOND_ANGLE, StructureCheckerErrorType.BOND_LENGTH,
		StructureCheckerErrorType.OVERLAPPING_BONDS})
@FixerInfo(description = "Recalculates some of the atom coordinates for two dimensional layout. "
		+ "Only available for the simplest cases.", name = "Partial Clean",
		actionStringToken = "partialclean")
public class PartialCleanFixer extends AbstractStructureFixer {

	// Returns true without changing anything when there is no result or no bond list. Otherwise it
	// only cleans when both fixable() and the trial clean on a clone pass, and returns what
	// Cleaner.partialClean reports.
	public boolean fix(final StructureCheckerResult result) {
		if (result == null || result.getBonds() == null) {
			return true;
		}
		
		if (fixable(result) && isImprovedByCleaning(result)) {
			Molecule m = result.getMolecule();
			// Before cleaning, the local parity of each atom is stored into its flags (PARITY_MASK)
			// while coordinates exist. This keeps the stereo that is read from the current layout.
			if (m.getDim() > 0) {
				for (int i = 0; i < m.getAtomCount(); i++) {
					m.getAtom(i).setFlags(m.getLocalParity(i), MolAtom.PARITY_MASK);
				}
			}
			// The same is done for bonds that have both CT atoms: the stereo computed from the
			// present geometry is stored into the bond flags (STEREO2_MASK).
			if (m.getDim() > 0) {
				for (int i = 0; i < m.getBondCount(); i++) {
					final MolBond b = m.getBond(i);
					final MolAtom a1 = b.getCTAtom1();
					final MolAtom a4 = b.getCTAtom4();
						if (a1 != null && a4 != null) {
						b.setFlags(m.getStereo2(b, a1, a4), MolBond.STEREO2_MASK);
					}
				}
			}
			// The largest component found while ignoring the problem bonds is passed as the fixed
			// atom set for the partial clean.
			return Cleaner.partialClean(m, 2, findLargestComponent(result.getMolecule(), result.getBonds()), null);
		} else {
			return false;
		}
	}

	/**
	 * Checks if the molecule has fixable problems by partial cleaning. Not fixable
	 * cases: - the number of connected components of non-rigid bonds is less than
	 * or equal to the number of connection points between the terminal fragments
	 * and the rigid rings. The partial clean algorithm does not positions the
	 * non-rigid bonds correctly in this case
	 *
	 * @param result
	 *          the StructureCheckerResult instance.
	 * @return true if it the molecule has to be fixed. false if the molecule has
	 *         any non-fixable problems.
	 */
	public boolean fixable(final StructureCheckerResult result) {
		// The result is false as soon as two bonds of the largest component map to the same rigid
		// component. Otherwise it stays true, including when the bond list is empty.
		boolean retv = true; // result
		
		/* initialization */
		
		// Find the biggest connected component.
		int[] comp = findLargestComponent(result.getMolecule(), result.getBonds());
		// binarySearch below needs comp sorted. Without the sort, membership tests would give
		// wrong answers.
		Arrays.sort(comp);
		// Get the bonds in the biggest components.
		List bonds = getBondsWithinComponent(result.getMolecule(), comp, result
 				.getBonds());
		// Find the connected components of the non-rigid bonds.
		int[][] rigidComponents = getConnectedComponents(result.getMolecule(),
				bonds);
		// One slot per component, indexed by component index.
		boolean[] containsComponent = new boolean[rigidComponents.length];
		Arrays.fill(containsComponent, false);
		
		
		/* find fragments that are connecting to more than 1 point */
		
		// For each bond in the largest component and the checked molecule.
		Iterator it = bonds.iterator();
		while (it.hasNext()) {
			MolBond bond = (MolBond) it.next();
			// Get the atom indexes of the bond atoms.
			int a1 = result.getMolecule().indexOf(bond.getAtom1());
			int a2 = result.getMolecule().indexOf(bond.getAtom2());
			int compIdx = -1;
			// Find the index of the component that is connecting to the largest
			// component.
			if (Arrays.binarySearch(comp, a1) >= 0) {
				// If a1 is in the largest component, a2 decides which component the bond connects
				// to, and the other way round. A result of -1 would throw on the array access
				// below.
				compIdx = findComponentIndex(rigidComponents, a2);
			} else {
				compIdx = findComponentIndex(rigidComponents, a1);
			}
			// If a component is connecting to more than one point, return with false.
			if (containsComponent[compIdx]) {
				retv = false;
				break;
			} else {
				containsComponent[compIdx] = true;
			}
		}
		return retv;
	}

	/**
	 * Find which component in the given components arra contains the given atom.
	 * 
	 * @param comps
	 *          array of components.
	 * @param atomIdx
	 *          the index of the atoma.
	 * @return the index of the component which contains the atom. If any
	 *         component is not found, returns -1.
	 */
	private int findComponentIndex(final int[][] comps, final int atomIdx) {
		// Linear scan over all components. The first match wins.
		for (int i = 0; i < comps.length; i++) {
			for (int j = 0; j < comps[i].length; j++) {
				if (comps[i][j] == atomIdx)
					return i;
			}
		}
		return -1;
	}

	/**
	 * Check if the molecule will be improved by partial cleaning. The molecule is
	 * partially cleaned and rechecked to find any of the bond problem persists.
	 * The molecule is not modified in the method. If any molecule is rigid bond
	 * is problematic, the cloned molecule is partially cleaned with the same
	 * atoms and rechecked. If any of the bonds of the original bond list is
	 * found, the partial clean is not fixing the problems and the method returns
	 * with false.
	 * 
	 * @param result the StructureCheckerResult instance.
	 * 
	 * @return true, if all the problematic molecules will be fixed by partial
	 *         cleaning.
	 */
	private boolean isImprovedByCleaning(final StructureCheckerResult result) {
		// The real molecule is not touched. The clean runs on a clone, and the problem bonds are
		// mapped to the clone by atom index, so the recheck compares like with like.
		boolean retv = false;
		
		/* Derive new molecule and partially clean it. */

		// Clone the molecule.
		Molecule clone = result.getMolecule().cloneMolecule();
		// Find the non-rigid bonds in the cloned molecule in the original numbering.
		List checkBonds = findCorrespondingBonds(result.getMolecule(), clone,
				result.getBonds());
		// Clean the cloned molecule partially using the previous molecule atoms.
		Cleaner.partialClean(clone, 2, findLargestComponent(clone, checkBonds), null);
		// Recheck the molecule (bond by bond).
		List results = checkMolecule(clone);
		
		
		/* Retv will be true, if the results do not contain the bonds. */
		retv = !containsAnyBond(results, checkBonds);
		// True only when no bond that was flagged before is reported again after the trial clean.
		return retv;
	}

	/**
	 * Checks if the checker result contains any of the given bonds.
	 * 
	 * @param results the list of the StructureCheckerResult instances.
	 * @param bonds the list of the bonds.
	 * @return true, if any of the results is refering to any of the bonds
	 *         filter.
	 */
	private boolean containsAnyBond(final List results, final List bonds) {
		// Check that none of the parameter is null.
		if (results == null || bonds == null) {
			// Null inputs count as "no bond found", which makes isImprovedByCleaning return true.
			return false;
		}

		// Results without a bond list are skipped. Matching uses equals(), so both lists must
		// refer to bonds of the same molecule.
		Iterator resIter = results.iterator();
		// For all the checker results.
		while (resIter.hasNext()) {
			StructureCheckerResult result = (StructureCheckerResult) resIter.next();
			if (result.getBonds() == null) continue;
			Iterator resultBondIter = result.getBonds().iterator();
			
			// For all the bonds in the result.
			while (resultBondIter.hasNext()) {
				MolBond resultBond = (MolBond) resultBondIter.next();
				Iterator filterBondIter = bonds.iterator();
				
				// For all the bonds in the filter.
				while (filterBondIter.hasNext()) {
					MolBond filterBond = (MolBond) filterBondIter.next();
					// Check if the bonds are the same.
					if (filterBond.equals(resultBond)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Partially checks the molecule for structural errors. The order of the
	 * checkers and the error finders is the following:
	 * <ol>
	 * <li>BondAngleChecker
	 * <li>BondLengthChecker
	 * <li>OverlappingBondChecker
	 * </ol>
	 * 
	 * @param m
	 *          the molecule that will be checked.
	 * @return the checker result list.
	 */
	private List checkMolecule(final Molecule m) {
		/* initialize checker runner */
		BasicCheckerRunner cr = new BasicCheckerRunner(
                                new ActionStringBasedConfigurationReader("bondangle..bondlength..overlappingbonds"));
		
		/* set the molecule to check */
		cr.setMolecule(m);
		/* list for the result */
		List results = cr.checkAndWait();
		// The action string runs the bond angle, bond length and overlapping bond checks.
		// checkAndWait blocks until all of them finish.
		return results;
	}

	/**
	 * Find the corresponding bonds in the second molecule. Creates a new list
	 * from the references to the corresponding bonds in the <i>m2</i>. Empty list
	 * is returned if no bonds found.
	 * 
	 * @param m1 the original molecule.
	 * @param m2 the molecule which contains the references for the searched. 
	 * @param bonds 
	 *          the list of MolBond instances of the first molecule.
	 * @return the corresponding bond reference for the <i>m2</i> molecule.
	 */
	private List findCorrespondingBonds(final Molecule m1, final Molecule m2,
			final List bonds) {
		// Check for null parameters.
		if (m1 == null || m2 == null || bonds == null) {
			// A null return, not an empty list. The caller passes it on to findLargestComponent
			// and containsAnyBond.
			return null;
		}

		// Matching is by atom indexes in either direction. This depends on the clone keeping the
		// atom order of m1. Parallel bonds between the same pair of atoms all get added.
		List retv = new ArrayList();
		// For each bond in bonds list.
		Iterator it = bonds.iterator();
		while (it.hasNext()) {
			MolBond bond = (MolBond) it.next();
			// Find the atom indexes from the corresponding molecule.
			int a11 = m1.indexOf(bond.getAtom1());
			int a12 = m1.indexOf(bond.getAtom2());
			// For each bond in the second molecule.
			for (int i = 0; i < m2.getBondCount(); i++) {
				// Get the atom indexes of the second molecule.
				int a21 = m2.indexOf(m2.getBond(i).getAtom1());
				int a22 = m2.indexOf(m2.getBond(i).getAtom2());
				// If the indexes of the ends of the bods are the same, put the bond into
				// the return list.
				if ((a11 == a21 && a12 == a22) || (a11 == a22 && a12 == a21)) {
					retv.add(m2.getBond(i));
				}
			}
		}
		return retv;
	}

	/**
	 * Gets all the bonds from the given list, where both atoms of the bond are
	 * member of the atom set.
	 * 
	 * @param m
	 *          the molecule representing the molecule. The atom indexes of the
	 *          bonds are refering to the atom indexes of this molecule.
	 * @param comp
	 *          an array of atom indexes, the component, which is the set of the
	 *          examined atoms.
	 * @param bonds
	 *          the list of the bonds.
	 * @return the list of bonds which atoms are within the set of the given
	 *         atoms.
	 */
	private List getBondsWithinComponent(final Molecule m, final int[] comp,
			final List bonds) {
		// Each bond is added at most once per matching comp entry. Duplicates in comp would add it
		// again.
		List retv = new ArrayList();

		Iterator it = bonds.iterator();
		// For each bond
		while (it.hasNext()) {
			MolBond b = (MolBond) it.next();
			// Find atom indexes.
			int a1 = m.indexOf(b.getAtom1());
			int a2 = m.indexOf(b.getAtom2());
			for (int i = 0; i < comp.length; i++) {
				// If both atom index is in the comp array, put the bond into the result
				// array.
				if (a1 == comp[i] && Arrays.binarySearch(comp, a2) >= 0) {
					retv.add(b);
				}
			}
		}
		return retv;
	}

	/**
	 * Finds the atom indexes of largest connected component, which contain the
	 * bonds of the given list.
	 * 
	 * @param m
	 *          the molecule.
	 * @param bonds
	 *          the bond list to determine the connected components.
	 * @return an array of atom indexes in the largest component.
	 */
	private static int[] findLargestComponent(final Molecule m, final List bonds) {
		// Gets the connected components ignoring the specified bond of the list.
		int[][] comps = getConnectedComponents(m, bonds);
		// The earliest largest component wins ties, because the test is strict. The result is null
		// if comps is null or empty.
		int count = 0;
		int[] retv = null;

		// finds the largest component
		for (int i = 0; i < comps.length; i++) {
			if (comps[i].length > count) {
				count = comps[i].length;
				retv = comps[i];
			}
		}
		return retv;
	}

	/**
	 * Returns the connected components in the molecule ignoring the bonds in the
	 * list. The result is an array of atom arrays. Each atom array member is a
	 * connected component.
	 * 
	 * @param m
	 *          the molecule.
	 * @param bonds
	 *          the list of the ignored bonds.
	 * @return the connected components.
	 */
	private static int[][] getConnectedComponents(final Molecule m,
			final List bonds) {
		if (m == null) {
			return null;
		}

		// Breadth-first search. comps[i] holds a 1-based component number, and 0 means not yet
		// visited.
		int compNum = 0;
		int[] comps;
		int[][] conn = m.getCtab();

		// A molecule with no atoms gives null, not an empty array.
		if (conn == null || conn.length == 0) {
			return null;
		}

		compNum = 1;
		comps = new int[conn.length];
		LinkedList actList = new LinkedList();
		
		int nodesNum = 0;
		int i = 0;

		/* find connested components */
		while (nodesNum != conn.length) {
			// Find a root element
			while (comps[i] != 0) {
				// A root is searched for only while some atom is unvisited, so i never runs past
				// the end.
				i++;
			}

			comps[i] = compNum;
			actList.add(new Integer(i));
			nodesNum++;

			// While it is not the last element
			while (!actList.isEmpty() && nodesNum != conn.length) {
				// The search stops as soon as every atom is numbered, even if the queue is not
				// empty.
				int idx = ((Integer) actList.getFirst()).intValue();
				// for all the neighbors

				for (int j = 0; j < conn[idx].length; j++) {
					// If it is not visited yet, and it is not a bond of the ignored bonds
					// list
					if (comps[conn[idx][j]] == 0 && !isBondInList(m, bonds, idx, conn[idx][j])) {
						// Add atom to actList
						actList.add(new Integer(conn[idx][j]));
						nodesNum++;
						comps[conn[idx][j]] = compNum;
					}
				}
				actList.removeFirst();
			}
			compNum++;
		}
		// compNum was incremented once past the last component used.
		compNum--;
		
		return groupByComponent(compNum, comps);
	}

	// Reports whether an ignored bond joins atoms i and j, in either direction.
	private static boolean isBondInList(Molecule m, List bonds, final int i,
			final int j) {
		Iterator it = bonds.iterator();
		while (it.hasNext()) {
			MolBond b = (MolBond) it.next();
			int a1 = m.indexOf(b.getAtom1());
			int a2 = m.indexOf(b.getAtom2());
			if (a1 == i && a2 == j || a2 == i && a1 == j) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates an array of atom arrays from the given component index array.
	 * 
	 * @param compNum
	 *          number of the components.
	 * @param comps
	 *          component numbers.
	 * @return the component array. Each array contains atom indexes of the
	 *         specified component.
	 */
	private static int[][] groupByComponent(final int compNum, final int[] comps) {
		// Counting sort over the atoms. Example: comps {1,2,1} gives {{0,2},{1}}, with atom
		// indexes ascending inside each component.
		int[][] retv = new int[compNum][];
		int[] compCounts = new int[compNum];
		for (int i = 0; i < comps.length; i++) {
			compCounts[comps[i] - 1]++;
		}
		for (int i = 0; i < compNum; i++) {
			retv[i] = new int[compCounts[i]];
			compCounts[i] = 0;
		}

		for (int i = 0; i < comps.length; i++) {
			retv[comps[i] - 1][compCounts[comps[i] - 1]] = i;
			compCounts[comps[i] - 1]++;
		}
		return retv;
	}
}
