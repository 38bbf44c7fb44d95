/*
 * Fetches the server's version through a stored-procedure call, writes it into config.version, and
 * returns a nilaihasil holding success or error text.
 */
package sydavex.mcugcampina.clsumum

import sydavex.mcugcampina.webservice.Get_SP_MV

open class cuser {
    var _IdUser:String? =""
    var _NamaUser:String?=null
    var _Passwd:String?=null
    var _ErrMsg:String? =""

    fun GetServerDbDanVersi(): nilaihasil {
        val aval= nilaihasil()
        aval.hasil=false
        try {
            val aspget= Get_SP_MV()
            val amv=config.AM.toString()
            aspget.get_sp("MSAFE","1","CUGCAMPINA",amv,"[dbo].[GETVERSI]", "OTH","")
            _ErrMsg = aspget.iErrMsg
            // A null error message counts as success, and iHasil is then asserted non-null.
            if ( _ErrMsg==null)
            {
                val aData= aspget.iHasil!!
                val amvitem= mvitem()
                amvitem.SetData(aData)
                // Item at index 2 of the parsed result.
                config.version= amvitem.GetData(2)
                aval.hasil=true;
            }
            else
            {
                val iErrMsg=aspget.iErrMsg!!;
                aval.errMsg=iErrMsg;
            }

        }
        catch (ex:Exception)
        {
            // Any exception, including a failed non-null assertion, leaves hasil false.
            aval.errMsg=ex.toString()
        }
        return aval
    }
}
