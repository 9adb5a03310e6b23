/*
 * Replacement of the toolkit's periodic table (outside code that can't be had): symbols and
 * numbers from CDK's Elements, and the common valences of the main-group elements.
 */
package beldetia.struc;

import org.openscience.cdk.config.Elements;

public final class PeriodicSystem {

    private PeriodicSystem() {
    }

    /**
     * The atomic number of the element symbol, -1 for an unknown symbol.
     */
    public static int findAtomicNumber(String symbol) {
        if (symbol == null) {
            return -1;
        }
        Elements e = Elements.ofString(symbol);
        return e == Elements.Unknown || !e.symbol().equals(symbol) ? -1 : e.number();
    }

    /**
     * The symbol of an element, or the label of a special atom number.
     */
    public static String getSymbol(int atno) {
        switch (atno) {
            case MolAtom.ANY:
                return "A";
            case MolAtom.HETERO:
                return "Q";
            case MolAtom.LP:
                return "LP";
            case MolAtom.LIST:
            case MolAtom.NOTLIST:
                return "L";
            case MolAtom.STAR:
            case MolAtom.MULTICENTER:
                return "*";
            case MolAtom.RGROUP:
                return "R#";
            case MolAtom.SGROUP:
            case MolAtom.PSEUDO:
                return "Pol";
            case MolAtom.ATTACHMENT:
                return "_AP";
            default:
                Elements e = Elements.ofNumber(atno);
                return e == Elements.Unknown ? "?" : e.symbol();
        }
    }

    /**
     * The main-group column (1, 2, 13 to 18) of an element, 0 for others.
     */
    static int getGroup(int atno) {
        if (atno == 1) {
            return 1;
        }
        if (atno <= 0 || atno > 118) {
            return 0;
        }
        Elements e = Elements.ofNumber(atno);
        int period = e.period();
        int[] starts = {0, 1, 3, 11, 19, 37, 55, 87};
        int pos = atno - starts[period] + 1;
        if (period <= 3) {
            return pos <= 2 ? pos : pos + 10;
        }
        if (pos <= 2) {
            return pos;
        }
        int fromEnd = (period <= 5 ? 18 : 32) - pos;
        return fromEnd <= 5 ? 18 - fromEnd : 0;
    }

    /**
     * The valences that an atom of the element may take with the given charge, in increasing
     * order; null where the table has no rule (metals other than those of groups 1 and 2, noble
     * gases, special atoms). A charge shifts the element to the column of the same electron
     * count (N+ as C, O- as F).
     */
    static int[] getValences(int atno, int charge) {
        int group = getGroup(atno);
        if (group == 0) {
            return null;
        }
        if (atno == 1) {
            return charge == 0 ? new int[] {1} : new int[] {0};
        }
        if (group <= 2) {
            int v = group - charge;
            return v >= 0 ? new int[] {v} : null;
        }
        int effective = group - charge;
        boolean period2 = atno <= 10;
        switch (effective) {
            case 13:
                return new int[] {3};
            case 14:
                return new int[] {4};
            case 15:
                return period2 ? new int[] {3} : new int[] {3, 5};
            case 16:
                return period2 ? new int[] {2} : new int[] {2, 4, 6};
            case 17:
                return period2 ? new int[] {1} : new int[] {1, 3, 5, 7};
            case 18:
                return new int[] {0};
            default:
                return null;
        }
    }
}
