/*
 * Scans each ring with fewer than 8 members in the molecule's smallest set of smallest rings for
 * strained bonds: trans double bonds, double bonds beside another double bond, and triple bonds.
 * Three final flags set at construction switch each test on or off. check1 collects each matching
 * ring bond once and returns a result listing those bonds, or null when none match.
 * hasAdjacentDoubleBond serves the cumulated test by inspecting every bond on both ends of a bond.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class checks the presence of certain double and triple bonds, which are
 * unlikely to exist in small rings.
 */
@CheckerInfo(
    name = "Ring Strain Error Checker",
    localMenuName = "Ring Strain Error",
    description = "Detects small rings with trans or cumulative double bonds, or triple bond",
    noErrorMessage = "No ring strain error found",
    oneErrorMessage = "ring strain error found",
    moreErrorMessage = "ring strain errors found",
    actionStringToken = "ringstrainerror",
    helpText = "Checker detects small rings with trans or cumulative double bonds, or triple bond"
)
public class RingStrainErrorChecker extends AbstractStructureChecker {
	/**
	 * Set only in the constructors; the no-argument constructor turns all three on.
	 */
	private final boolean detectTransDoubleBonds;
	private final boolean detectCumulatedDoubleBonds;
	private final boolean detectTripleBonds;

	/**
	 * Uses all the settings by default
	 */
	public RingStrainErrorChecker() {
		super(StructureCheckerErrorType.SMALL_RING);
		this.detectCumulatedDoubleBonds = true;
		this.detectTransDoubleBonds = true;
		this.detectTripleBonds = true;

	}

	/**
	 * 
	 * @param params checker parameters
	 */
	public RingStrainErrorChecker(Map<String, String> params) {
		super(StructureCheckerErrorType.SMALL_RING);

		// A missing key gives null, which Boolean.parseBoolean turns into false, so with this
		// constructor a test is on only when its value reads "true", ignoring case.
		this.detectTransDoubleBonds = Boolean.parseBoolean(params.get("transDoubleBond"));
		this.detectCumulatedDoubleBonds = Boolean.parseBoolean(params.get("cumulatedDoubleBond"));
		this.detectTripleBonds = Boolean.parseBoolean(params.get("tripleBond"));

	}

	@Override
	protected StructureCheckerResult check1(Molecule m) {
		List<MolBond> errorBonds = new ArrayList<MolBond>();
		// Each ring is an array of atom indices, and the loop treats each entry and the next one,
		// wrapping from the last back to ring[0], as bonded.
		for (int[] ring : m.getSSSR()) {
			// only rings with fewer than 8 members are examined
			if (ring.length < 8) {
				// For position i, b joins ring[i] and ring[i+1], prevatom is ring[i-1] and
				// nextatom is ring[i+2], all taken cyclically; in a 5-ring at i=4, b joins ring[4]
				// and ring[0], prevatom is ring[3] and nextatom is ring[(4+2)%5], which is
				// ring[1].
				for (int i = 0; i < ring.length; i++) {
					MolBond b = m.getAtom(ring[i]).getBondTo(
							m.getAtom(ring[i == ring.length - 1 ? 0 : i + 1]));
					MolAtom prevatom = i == 0 ? m
							.getAtom(ring[ring.length - 1]) : m
							.getAtom(ring[i - 1]);
					MolAtom nextatom = m.getAtom(ring[(i + 2) % ring.length]);
					// calcStereo2 gets the ring atoms on either side of b as reference atoms, so
					// cis or trans is judged along the ring path.
					if (detectTransDoubleBonds
							&& b.getType() == MolBond.DOUBLE
							&& b.calcStereo2(prevatom, nextatom) == MolBond.TRANS
							&& !errorBonds.contains(b)) {
						errorBonds.add(b);
					}
					// The contains checks keep a bond that is shared by two rings, or that matches
					// more than one test, from being listed twice.
					if (detectCumulatedDoubleBonds
							&& b.getType() == MolBond.DOUBLE
							&& !errorBonds.contains(b)
							&& hasAdjacentDoubleBond(b)) {
						errorBonds.add(b);
					}

					if (detectTripleBonds && b.getType() == MolBond.TRIPLE
							&& !errorBonds.contains(b)) {
						errorBonds.add(b);
					}
				}
			}
		}
		// An empty list means no error for this molecule, signalled by null rather than an empty
		// result.
		if (errorBonds.size() == 0) {
			return null;

		} else {
			// Only bonds are reported, with an empty atom list, and the message count is the
			// number of distinct flagged bonds.
			return new DefaultStructureCheckerResult(this,
					new ArrayList<MolAtom>(), errorBonds, errorType, m,
					getErrorDescription(errorBonds.size()), getName(),
					getLocalMenuName(), getHelpText(), getIcon());

		}

	}

	/**
	 * Returns true when either end atom of bond carries another double bond; bond itself is
	 * skipped by reference comparison, and the other bond need not lie in a ring.
	 */
	private static boolean hasAdjacentDoubleBond(MolBond bond) {
		MolAtom a1 = bond.getAtom1();
		for (int i = 0; i < a1.getBondCount(); i++) {
			if ((a1.getBond(i) != bond)
					&& (a1.getBond(i).getType() == MolBond.DOUBLE)) {
				return true;
			}
		}
		MolAtom a2 = bond.getAtom2();
		for (int i = 0; i < a2.getBondCount(); i++) {
			if ((a2.getBond(i) != bond)
					&& (a2.getBond(i).getType() == MolBond.DOUBLE)) {
				return true;
			}
		}
		return false;
	}

	public boolean isDetectTransDoubleBonds() {
		return detectTransDoubleBonds;
	}

	public boolean isDetectCumulatedDoubleBonds() {
		return detectCumulatedDoubleBonds;
	}

	public boolean isDetectTripleBonds() {
		return detectTripleBonds;
	}

}
