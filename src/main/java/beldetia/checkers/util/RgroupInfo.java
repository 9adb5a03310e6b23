/*
 * Gathers per-R-group information from a molecule: the R-group atoms referring to each id, the
 * member fragments defined for it, and where each referring atom sits. collectRgroups builds the
 * RgroupInfo list from the molecule's own atoms and, for an RgMolecule, from the atoms inside each
 * member, using an index map keyed by id. The static attachment helpers read bond types at
 * attachment points, and compare orders such lists. getBondInfos groups the first atom's bond
 * positions by bond type into LigandInfo lists.
 */
package beldetia.checkers.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RgroupInfo {
	private final int id;
	private final List atoms = new ArrayList();
	private final List members = new ArrayList();
	/**
	 * Parallel to atoms: for each atom, -1 when it lies in the top-level molecule, otherwise the
	 * result-list index of the R-group whose member contains it.
	 */
	private final List nests = new ArrayList();
	private boolean valid = true;
	public RgroupInfo(int id) {
		this.id = id;
	}

	public static List collectRgroups(Molecule m) {
		List result = new ArrayList();
		// Maps an R-group id to its position in result, so each id gets exactly one RgroupInfo,
		// whichever loop meets it first.
		Map id2Index = new HashMap();

		for (int i = 0; i < m.getAtomCount(); i++) {
			MolAtom a = m.getAtom(i);
			int rgid = a.getRgroup();
			// Only R-group atoms are collected. Their getRgroup() value is the id
			// they refer to.
			if (a.getAtno() == MolAtom.RGROUP) {
				RgroupInfo ri;
				if (id2Index.get(rgid) == null) {
					ri = new RgroupInfo(rgid);
					result.add(ri);
					id2Index.put(rgid, result.size() - 1);
				} else {
					ri = (RgroupInfo) result.get(((Integer) id2Index.get(rgid)));
				}
				ri.getAtoms().add(a);
				ri.getNests().add(-1);
			}
		}
		if (m instanceof RgMolecule) {
			RgMolecule rgm = (RgMolecule) m;
			for (int i = 0; i < rgm.getRgroupCount(); i++) {
				int id = rgm.getRgroupId(i);
				// A defined R-group that no atom refers to still gets an entry, with members but
				// no atoms.
				if (id2Index.get(id) == null) {
					result.add(new RgroupInfo(id));
					id2Index.put(id, result.size() - 1);
				}
				RgroupInfo ri = (RgroupInfo) result.get((Integer) id2Index.get(id));
				for (int j = 0; j < rgm.getRgroupMemberCount(i); j++) {
					Molecule member = rgm.getRgroupMember(i, j);
					ri.getMembers().add(member);
					for (int k = 0; k < member.getAtomCount(); k++) {
						MolAtom a = member.getAtom(k);
						int rgid = a.getRgroup();
						if (a.getAtno() == MolAtom.RGROUP) {
							RgroupInfo nested;
							if (id2Index.get(rgid) == null) {
								nested = new RgroupInfo(rgid);
								result.add(nested);
								id2Index.put(rgid, result.size() - 1);
							} else {
								nested = (RgroupInfo) result.get(((Integer) id2Index.get(rgid)));
							}
							nested.getAtoms().add(a);
							nested.getNests().add(id2Index.get(id));
						}
					}
				}
			}
		}
		// Null rather than an empty list is returned when no R-group atoms or definitions were
		// found.
		return result.isEmpty() ? null : result;
	}

	public static List collectAttachments(MolAtom attachment) {
		List result = new ArrayList();
		for (int i = 0; i < attachment.getBondCount(); i++) {
			result.add(attachment.getBond(i).getType());
		}
		return result;
	}

	public static List collectAttachments(Molecule rgroup) {
		List answer = new ArrayList();
		// Attachment atoms without a bond are skipped, so the result can be shorter than the
		// number of attachment points, and its positions then no longer match attachment orders.
		for (MolAtom attPoint : (List<MolAtom>) collectAttachmentAtoms(rgroup)) {
			if (attPoint.getBondCount() > 0) {
				answer.add(attPoint.getBond(0).getType());
			}
		}
		return answer;
	}

	/**
	 * Returns the attachment point atoms, sorted by ascending attachment point order.
	 */
	public static List collectAttachmentAtoms(Molecule m) {
		List atts = new ArrayList();
		for (int i = 0; i < m.getAtomCount(); i++) {
			if (m.getAtom(i).getAtno() == MolAtom.ATTACHMENT) {
				atts.add(m.getAtom(i));
			}
		}
		Collections.sort(atts, new Comparator<MolAtom>() {

			@Override
			public int compare(MolAtom lhs, MolAtom rhs) {
				// Collections.sort is stable, so attachment atoms with equal order keep their
				// atom-index order.
				return lhs.getRgroupAttachmentPointOrder() - rhs.getRgroupAttachmentPointOrder();
			}
		});
		return atts;
	}

	/**
	 * Orders lists of Integer: a shorter list sorts first, otherwise the first differing element
	 * decides; [1,2] against [1,3] gives -1, and [4] against [1,2] gives -1 as well.
	 */
	public static int compare(List o1, List o2) {
		if (o1.size() != o2.size()) {
			return o1.size() - o2.size();
		}
		for (int i = 0; i < o1.size(); i++) {
			if (!o1.get(i).equals(o2.get(i))) {
				return ((Integer) o1.get(i)) - ((Integer) o2.get(i));
			}
		}
		return 0;
	}

	public List getAtoms() {
		return atoms;
	}

	public int getId() {
		return id;
	}

	public List getMembers() {
		return members;
	}

	public List getNests() {
		return nests;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * Returns bond information for the atoms.
	 * @return the atoms bond informations
	 */
	public LigandInfo[] getBondInfos() {
		// Slot k collects the positions of bonds of type k+1, for types 1 to 3; bonds of other
		// types are ignored.
		LigandInfo[] bondInfo = new LigandInfo[3];
		for (int i = 0; i < 3; i++) {
			bondInfo[i] = new LigandInfo();
		}
		if (getAtoms() == null || getAtoms().isEmpty()) {
			return bondInfo;
		}
		MolAtom atom = (MolAtom) getAtoms().get(0);
		for (int i = 0; i < atom.getBondCount(); i++) {
			if (atom.getBond(i).getType() > 0 && atom.getBond(i).getType() <= 3) {
				// Positions are 1-based: a first atom whose bonds have types 2, 1, 1 gives slot 0
				// = [2, 3] and slot 1 = [1].
				bondInfo[atom.getBond(i).getType() - 1].add(i + 1);
			}

		}
		return bondInfo;
	}

	public static class LigandInfo {
		private List ligandOrders;

		public LigandInfo() {
			ligandOrders = new ArrayList();
		}

		public void add(int ligandOrder) {
			ligandOrders.add(ligandOrder);
		}

		public void remove(int index) {
			ligandOrders.remove(index);
		}

		public int get(int index) {
			return ((Integer) ligandOrders.get(index)).intValue();
		}

		public int size() {
			return ligandOrders.size();
		}

		/**
		 * Removes only the first entry equal to the value, unlike remove, which takes a list
		 * position.
		 */
		public void removeValue(int ligandOrder) {
			for (int i = 0; i < ligandOrders.size(); i++) {
				if (((Integer) ligandOrders.get(i)).intValue() == ligandOrder) {
					ligandOrders.remove(i);
					return;
				}
			}
		}
	}
}
