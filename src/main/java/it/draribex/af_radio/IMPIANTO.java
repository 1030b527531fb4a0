package it.draribex.af_radio;

//_CLASSE X SINGOLO IMPIANTO
public class IMPIANTO {

    /**
     * One row of the impianti table; fields match the column names.
     */
    public int idImpianto;
    public String nomeImpianto;
    public String numeroImpianto;
    public String releImpianto;
}
