/*
 * Records a finding of type EXPLICIT_H that also carries an integer implicitize flag, which takes
 * part in equality and hashing.
 */
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.Molecule;

import java.util.List;

import javax.swing.Icon;

public class ExplicitHydrogenResult extends DefaultStructureCheckerResult {

    private final int implicitizeFlag; 
    
    public ExplicitHydrogenResult(StructureChecker source, List atoms, List bonds, Molecule molecule, String description, int implicitizeFlag, String name, String localMenuName, String helpText, Icon icon) {
        super(source, atoms, bonds, StructureCheckerErrorType.EXPLICIT_H, molecule, description, name, localMenuName, helpText, icon);
        this.implicitizeFlag = implicitizeFlag;
    }
 
    public int getImplicitizeFlag() {
        return implicitizeFlag;
    }

    public boolean equals(Object obj) {
    
        if(!super.equals(obj)) {
            return false;
        } 
        // The cast is safe because the inherited equals already required obj to be of this exact
        // class.
        return implicitizeFlag==((ExplicitHydrogenResult)obj).implicitizeFlag;
    }

    
    @Override
    public int hashCode() {
    
        final int prime = 31;
        // The flag is added rather than chained: a base hash h and a flag of 2 give h + 62.
        int hash = super.hashCode() + prime * implicitizeFlag;
        return hash;
    }

    
}
