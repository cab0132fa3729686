/*
 * Holds file-name suffixes: ten that end in .txt after a dash and two characters, plus .crty and
 * .ecrty. The private setters keep code outside this object from changing them.
 */
package es.pelvifen.creativity.utils.constants

object Extensions {
    var BS = "-Bs.txt"
        private set
    var SH = "-6h.txt"
        private set
    var SC = "-Sc.txt"
        private set
    var TX = "-Tx.txt"
        private set
    var RW = "-Rw.txt"
        private set
    var FR = "-Fr.txt"
        private set
    var AT = "-At.txt"
        private set
    var QA = "-Qa.txt"
        private set
    var TR = "-Tr.txt"
        private set
    var EC = "-Ec.txt"
        private set
    var CRTY = ".crty"
        private set
    var ECRTY = ".ecrty"
        private set
}
