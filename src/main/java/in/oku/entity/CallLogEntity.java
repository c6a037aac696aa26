/*
 * Holds one call-log record as four strings that are set only through the constructor.
 */
package in.oku.entity;

public class CallLogEntity {


    private String num;

    private String at;

    private String type;

    private String dur;

    public CallLogEntity(String num, String at, String type, String dur){
        this.num =num;
        this.at = at;
        this.type = type;
        this.dur = dur;
    }


}
