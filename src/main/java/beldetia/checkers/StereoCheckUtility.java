package beldetia.checkers;

import beldetia.calculations.stereo.Stereochemistry;
import beldetia.core.calculations.stereo.StereoUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class for hybridization and stereo checks.
 */
public class StereoCheckUtility {

	/**
	 * Tests an Molecule object, to decide if it is contains stereo configuration or not.
	 * @return true if any stereo configuration found
	 */
	public static boolean isStereo(Molecule mol) {
		// Either kind of center makes the molecule count as stereo.
		return (getrsChiralCenters(mol) != null || getRSChiralCenters(mol) != null);
	}

	/**
	 * Returns the list of RS chiral centers or null if no such center found.
	 * @return The list of RS chiral centers or null if no such center found.
	 */
	public static List getRSChiralCenters(Molecule mol) {

		List centers = null;

		Stereochemistry sChem = new Stereochemistry();
		sChem.setMolecule(mol);

		int[] idx = sChem.chiralCenters();

		// null is returned instead of an empty list. Callers must test for null.
		if (idx == null) {
		    return centers;
		}

		for (int i=0;i<idx.length;i++) {
		    if (centers == null) {
		        centers = new ArrayList();
		    }
		    centers.add(mol.getAtom(idx[i]));
		}

		return centers;
	}

	/**
	 * Returns a list of atoms describing the RS chiral centers which stereo (chirality) is undefined.
	 * @return A list of atoms describing the RS chiral centers which stereo (chirality) is undefined.
	 */
	public static List getUndefinedRSChiralCenters(Molecule mol) {

		List centers = null;

		List chiralCenters = getRSChiralCenters(mol);

		if (chiralCenters == null) {
		    return centers;
		}

		for (Iterator it=chiralCenters.iterator();it.hasNext();) {

		    MolAtom atom = (MolAtom)it.next();
		    // chirality is read from the atom's index in mol, so each atom must belong to mol.
		    int chirality = mol.getChirality(mol.indexOf(atom));

			// These chirality values count as defined, and such centers are skipped.
			if (chirality == Molecule.CHIRALITY_S ||
				chirality == Molecule.CHIRALITY_R ||
				chirality == 32 ||
				chirality == 64) {

		        continue;
		    }

			if (centers == null) {
			    centers = new ArrayList();
			}

		    centers.add(atom);
		}

		return centers;
	}

	/**
	 * Returns the chiral centers of the given list that belong to a non-absolute stereo group (group type 3).
	 * @param chiralCenters The list of chiral centers.
	 * @return The chiral centers with stereo group type 3, or null if none found.
	 */
	public static List getNotAbsoluteRSChiralCenters(List chiralCenters) {

		if (chiralCenters == null || chiralCenters.isEmpty()) {
			return null;
		}

		List centers = null;

		for (Iterator it=chiralCenters.iterator();it.hasNext();) {

			MolAtom atom = (MolAtom)it.next();

			// Only stereo group type 3 is treated as not absolute.
			if (atom.getStereoGroupType() == MolAtom.STGRP_AND) {

				if (centers == null) {
					centers = new ArrayList();
				}

			    centers.add(atom);
			}
		}

		return centers;
	}

	/**
	 * Returns the RS chiral centers of the molecule that belong to a non-absolute stereo group (group type 3).
	 * @param mol The molecule which will be examined.
	 * @return The RS chiral centers with stereo group type 3, or null if none found.
	 */
	public static List getNotAbsoluteRSChiralCenters(Molecule mol) {

		List chiralCenters = getRSChiralCenters(mol);

		return getNotAbsoluteRSChiralCenters(chiralCenters);
	}

	/**
	 * Returns the list of rs chiral centers or null if no such center found.
	 * @return The list of rs chiral centers or null if no such center found.
	 */
	public static List getrsChiralCenters(Molecule mol) {

		List centers = null;

		// The atoms reported by the utility have chirality S or R filtered out here, because
		// those are treated as already assigned.
		int[] idx = StereoUtil.getPossibleAtomCenteredStereoAtomsWithNoParity(mol);
		if (idx == null) {
		    return centers;
		}

		for (int i=0;i<idx.length;i++) {

		    int chirality = mol.getChirality(idx[i]);

		    if (chirality == Molecule.CHIRALITY_S || chirality == Molecule.CHIRALITY_R) {
		        continue;
		    }

		    if (centers == null) {
		        centers = new ArrayList();
		    }

		    centers.add(mol.getAtom(idx[i]));
		}

		return centers;
	}

	/**
	 * Returns a list of atoms describing the rs chiral centers which stereo (chirality) is undefined.
	 * @return A list of atoms describing the rs chiral centers which stereo (chirality) is undefined.
	 */
	public static List getUndefinedrsChiralCenters(Molecule mol) {

		List centers = null;

		List chiralCenters = getrsChiralCenters(mol);

		if (chiralCenters == null) {
		    return centers;
		}

		for (Iterator it=chiralCenters.iterator();it.hasNext();) {

		    MolAtom atom = (MolAtom)it.next();
		    int chirality = mol.getChirality(mol.indexOf(atom));

			// The same four values as for RS centers count as defined here.
			if (chirality == Molecule.CHIRALITY_S ||
				chirality == Molecule.CHIRALITY_R ||
				chirality == 32 ||
				chirality == 64) {

		        continue;
		    }

			if (centers == null) {
			    centers = new ArrayList();
			}

		    centers.add(atom);
		}

		return centers;
	}
}
