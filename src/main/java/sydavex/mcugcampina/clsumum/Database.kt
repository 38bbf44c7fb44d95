/*
 * Calls get_sp on a new GET_SP_MV_DET with config.serverdb and the item's Contents(), then returns
 * the object.
 */
package sydavex.mcugcampina.clsumum

import sydavex.mcugcampina.webservice.GET_SP_MV_DET

object Database {


    fun Cug_GetLisCug( amv:mvitem): GET_SP_MV_DET {

        val aspget = GET_SP_MV_DET()
        aspget.get_sp( config.serverdb ,"1","",amv.Contents()!!,"[SD].[MSAFE_Read]","OTH","Telp")

        return aspget
    }


}
