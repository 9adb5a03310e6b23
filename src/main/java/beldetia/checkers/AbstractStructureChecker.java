package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * Abstract class implementation of StructureChecker.
 */
public abstract class AbstractStructureChecker implements StructureChecker, Licensable, PropertyChangeListener, Cloneable {

    /**
     * Error type.<br>
     */
    protected final StructureCheckerErrorType errorType;
	
    /**
     * Holds all informations about the StructureChecker.<br>
     */
    private StructureCheckerDescriptor descriptor;
	
    /**
     * Notifies listeners when this properties change.<br>
     */
    protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	
    /**
     * Sets error type and descriptor of the checker.<br>
     * @param errorType error type of the checker<br>
     */
    public AbstractStructureChecker(StructureCheckerErrorType errorType) {
        this.errorType = errorType;
        // The descriptor is built from this class's annotation; the checker listens to it so that
        // name or message edits reach its own listeners.
        this.descriptor = new StructureCheckerDescriptor(getClass());
        //propagate descriptor's property change events into this checker
        descriptor.addPropertyChangeListener(this);
    }
	
    /**
     * Returns name of checker.<br>
     * @return name of checker
     */
    @Override
    public String getName() {
        return descriptor.getName();
    }
	
    /**
     * @see StructureChecker#setName(String)<br>
     * @param name
     */
    @Override
    public void setName(String name) {
        descriptor.setName(name);
    }
	
    @Override
    public void setNoErrorMessage(String message) {
        descriptor.setNoErrorMessage(message);
    }
	
    @Override
    public void setOneErrorMessage(String message) {
        descriptor.setOneErrorMessage(message);
    }
	
    @Override
    public void setMoreErrorMessage(String message) {
        descriptor.setMoreErrorMessage(message);
    }
	
    protected String getErrorDescription(int nrOfDetectedProblems) {
        if (nrOfDetectedProblems == 0) {
            return descriptor.getNoErrorMessage();
        } else if (nrOfDetectedProblems == 1) {
            return nrOfDetectedProblems + " " + descriptor.getOneErrorMessage();
        }
        return nrOfDetectedProblems + " " + descriptor.getMoreErrorMessage();
    }
	
    /**
     * Returns name of local menu of Checker.<br>
     * @return name of local menu of Checker
     * @see StructureChecker#getLocalMenuName<br>
     */
    @Override
    public String getLocalMenuName() {
        return descriptor.getLocalMenuName();
    }
	
    /**
     * @see StructureChecker#setLocalMenuName(String)<br>
     * @param localMenuName
     */
    @Override
    public void setLocalMenuName(String localMenuName) {
        descriptor.setLocalMenuName(localMenuName);
    }
	
    /**
     * @see StructureChecker#getHelpText()<br>
     * @return descriptor.getHelpText()
     */
    @Override
    public String getHelpText() {
        return descriptor.getHelpText();
    }
	
    /**
     * @see StructureChecker#setHelpText(String)<br>
     * @param helpText
     */
    @Override
    public void setHelpText(String helpText) {
        descriptor.setHelpText(helpText);

    }
	
    /**
     * @see StructureChecker#getIcon<br>
     */
    @Override
    public Icon getIcon() {
        return descriptor.getIcon();
    }
	
    @Override
    public void setIcon(Icon icon) {
        // The icon comes only from the descriptor; setting it is rejected outright.
        throw new UnsupportedOperationException("Uperation is not supported anymore");
    }
	
    /**
     * Checks the molecule. <br>
     * @param molecule for checking
     * @return the result of the check
     * @throws NullPointerException if molecule is null<br>
     * @throws LicenseException if checker is not licensed<br>
     */
    @Override
    public final StructureCheckerResult check(Molecule molecule) throws NullPointerException, LicenseException {
        if (molecule == null) {
            throw new NullPointerException("Molecule is null!");
        }

        // The license is checked before any cloning or expansion, so an unlicensed call does no
        // work.
        requireLicense();

        Map atomMap = new HashMap();
        Map bondMap = new HashMap();
        Molecule expandedMol = expandMolecule(molecule, atomMap, bondMap);
        StructureCheckerResult result = check1(expandedMol);

        // Mapping back is needed only if check1 ran on the expanded clone; when the original was
        // used, its atoms are already correct.
        if (expandedMol != molecule && result != null) {
            convertResult(molecule, expandedMol, result, atomMap, bondMap);
        }

        return result;
    }
	
    /**
     * Performs the actual check on the (possibly expanded) molecule.<br>
     * @param molecule the molecule to check
     * @return the StructureCheckerResult
     */
    protected abstract StructureCheckerResult check1(Molecule molecule);
	
    protected Molecule expandMolecule(Molecule molecule, Map atomMap, Map bondMap) {
        atomMap.clear();
        bondMap.clear();
        Molecule result;

        // Expansion works on a clone so the caller's molecule is never modified.
        Molecule expandedMol = molecule.cloneMolecule();

        // create atom map
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            // Maps clone atom to original atom by index. This relies on cloneMolecule keeping atom
            // and bond order, and it covers only the atoms that existed before expansion.
            atomMap.put(expandedMol.getAtom(i), molecule.getAtom(i));
        }

        // create bond map
        for (int i = 0; i < molecule.getBondCount(); i++) {
            bondMap.put(expandedMol.getBond(i), molecule.getBond(i));
        }

        // If the graph invariant is unchanged, expansion altered nothing structural and the
        // original is checked instead, which avoids the conversion step.
        long origHash = expandedMol.getGrinvCC();
        if (!expandedMol.expandSgroups() || origHash == expandedMol.getGrinvCC()) {
            result = molecule;
        } else {
            result = expandedMol;
        }
        return result;
    }

    protected void convertResult(Molecule molecule, Molecule expanded, StructureCheckerResult result, Map atomMap, Map bondMap) {
        List atoms = result.getAtoms();
        List bonds = result.getBonds();
        for (int i = 0; i < atoms.size(); i++) {
            MolAtom atom = (MolAtom) atoms.get(i);
            if (atomMap.containsKey(atom)) {
                atoms.set(i, atomMap.get(atom));
            } else {
                // An atom created by expansion has no original; it is replaced by its group's
                // superatom. If that superatom is not mapped either, the expanded atom is left in
                // the list.
                boolean foundAtom = false;
                for (int j = 0; j < expanded.getSgroupCount() && !foundAtom; j++) {
                    if (expanded.getSgroup(j) instanceof SuperatomSgroup) {
                        if (expanded.getSgroup(j).hasAtom(atom)) {
                            foundAtom = true;
                            atom = ((SuperatomSgroup) expanded.getSgroup(j)).getSuperAtom();

                            if (atomMap.containsKey(atom)) {
                                atoms.set(i, atomMap.get(atom));
                            }
                        }
                    }
                }
            }
        }

        for (int i = 0; i < bonds.size(); i++) {
            MolBond bond = (MolBond) bonds.get(i);
            if (bondMap.containsKey(bond)) {
                bonds.set(i, bondMap.get(bond));
            } else {
                boolean foundBond = false;
                for (int j = 0; j < expanded.getSgroupCount() && !foundBond; j++) {
                    if (expanded.getSgroup(j) instanceof SuperatomSgroup) {
                        List sgroupBonds = Arrays.asList(((SuperatomSgroup) expanded.getSgroup(j)).getSgroupGraph().getBondArray());
                        if (sgroupBonds.contains(bond)) {
                            foundBond = true;
                            // A bond inside an expanded group is replaced by its superatom in the
                            // atom list. The same superatom can be added more than once.
                            atoms.add(atomMap.get(((SuperatomSgroup) expanded.getSgroup(j)).getSuperAtom()));
                        }
                    }
                }

                // Unmapped bonds are nulled rather than removed so the indices stay valid during
                // the loop; the nulls are filtered out below.
                bonds.set(i, null); //to delete bond later
            }
        }

        List remainingBonds = new ArrayList();

        for (int i = 0; i < bonds.size(); i++) {
            MolBond bond = (MolBond) bonds.get(i);

            if (bond != null) {
                remainingBonds.add(bond);
            }
        }

        result.setAtoms(atoms);
        result.setBonds(remainingBonds);
        result.setMolecule(molecule);
    }

    /**
     * @return whether the "Structure Checker" license is available
     */
    @Override
    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed("Structure Checker");
    }
	
    /**
     * @see LicenseHandler#checkLicense(String)<br>
     * @throws LicenseException
     */
    private void requireLicense() throws LicenseException {
        LicenseHandler.getInstance().checkLicense("Structure Checker");
    }

    /**
     * Does nothing.
     * @param environment
     */
    @Override
    public void setLicenseEnvironment(String environment) {
    }
	
    /**
     * @see StructureChecker#getErrorType()<br>
     * @return errorType
     */
    @Override
    public StructureCheckerErrorType getErrorType() {
        return errorType;
    }
	
    /**
     * @see StructureChecker#getErrorCode()<br>
     * @return errorCode
     */
    @Override
    public String getErrorCode() {
        return errorType.toString();
    }
	
    /**
     * Returns the class of the editor.<br>
     * @return Name of the editor class
     */
    @Override
    public String getEditorClassName() {
        return descriptor.getEditorClassName();
    }
	
    /**
     * Returns the description of the checker.<br>
     * @return description of the checker.
     */
    @Override
    public String getDescription() {
        return descriptor.getDescription();
    }
	
    /**
     * Returns whether the checker is valid.<br>
     * @return true if the name of the checker is not empty.
     */
    @Override
    public boolean isValid() {
        return !"".equals(getName());
    }
	
    /**
     * Returns whether the checker is available.<br>
     * @return always true
     */
    @Override
    public boolean isAvailable() {
        return true;
    }
	
    /**
     * Returns clone of this object.<br>
     * @return item's clone, or null if cloning is not supported
     */
    @Override
    public StructureChecker cloneItem() {
        try {
            return clone();
        } catch (CloneNotSupportedException ce) {
            return null;
        }
    }
	
    /**
     * Returns clone of this object.<br>
     * @return item's clone
     * @throws java.lang.CloneNotSupportedException
     */
    @Override
    public AbstractStructureChecker clone() throws CloneNotSupportedException {
        AbstractStructureChecker clone = (AbstractStructureChecker) super.clone();
        // A fresh support object and a cloned descriptor keep the clone from sharing listeners or
        // names with the original.
        clone.propertyChangeSupport = new PropertyChangeSupport(clone);
        clone.descriptor = descriptor.clone();
        clone.descriptor.addPropertyChangeListener(clone);
        return clone;
    }
	
    /**
     * Resets description of the checker properties.<br>
     * @param description New value of the checker description.
     * @see StructureChecker#setDescription(String)<br>
     */
    @Override
    public void setDescription(String description) {
        descriptor.setDescription(description);
    }
	
	
    /**
     * Adds {@link PropertyChangeListener} in the list being watched.<br>
     * @param listener - {@link PropertyChangeListener}
     * @see StructureChecker#addPropertyChangeListener(PropertyChangeListener)<br>
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }
	
    /**
     * Removes {@link PropertyChangeListener} from the list being watched.<br>
     * @param listener {@link PropertyChangeListener}
     * @see StructureChecker#addPropertyChangeListener(PropertyChangeListener)<br>
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
	
    /**
     * Adds {@link PropertyChangeListener} for a named property in the list being watched.<br>
     * @param name of property
     * @param listener - {@link PropertyChangeListener}
     * @see StructureChecker#addPropertyChangeListener(PropertyChangeListener)<br>
     */
    @Override
    public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(name, listener);
    }
	
    /**
     * Removes {@link PropertyChangeListener} for a named property.<br>
     * @param name
     * @param listener
     */
    @Override
    public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(name, listener);
    }
	
    /**
     * Returns the {@link StructureCheckerDescriptor} of the checker.<br>
     * @return {@link StructureCheckerDescriptor} of the checker
     */
    @Override
    public StructureCheckerDescriptor getDescriptor() {
        return descriptor;
    }
	
    /**
     * Notified when property's value changes
     * Only propagates the descriptor's events to the listeners
     * @param evt - object describing the event source and the property that has changed.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only events coming from the descriptor are re-fired, with this checker as the source.
        if (evt.getSource().equals(descriptor)) {
            propertyChangeSupport.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        }
    }
	
    /**
     * Counts hash code of the object.<br>
     * @return hash code value of the object.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((descriptor == null) ? 0 : descriptor.hashCode());
        result = prime * result
                + ((errorType == null) ? 0 : errorType.hashCode());
        return result;
    }
	
    /**
     * Returns true if AbstractStructureChecker equals with parameter's AbstractStructureChecker.<br>
     * @param obj - An <code>Object</code> to compare AbstractStructureChecker with
     * @return true if the two AbstractStructureCheckers equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AbstractStructureChecker other = (AbstractStructureChecker) obj;
        if (descriptor == null) {
            if (other.descriptor != null) {
                return false;
            }
        } else if (!descriptor.equals(other.descriptor)) {
            return false;
        }
        if (errorType != other.errorType) {
            return false;
        }
        return true;
    }
	
	
    /**
     * Creates information about a checker.<br>
     * @return short representation of a checker
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + " [" + "description=" + getDescription() + ", " + "errorType=" + errorType + ", " + "helpText=" + getHelpText() + ", " + "icon=" + getIcon() + ", " + "localMenuName=" + getLocalMenuName() + ", " + "moreErrorMessage=" + descriptor.getMoreErrorMessage() + ", " + "name=" + getName() + ", " + "noErrorMessage=" + descriptor.getNoErrorMessage() + ", " + "oneErrorMessage=" + descriptor.getOneErrorMessage() + "]";
    }
}
