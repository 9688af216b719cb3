package hu.dalronor.model.apivo;

//{"result":
//  {"user":{"s_login_id":"1000000",
//           "e_mail":"user@mail.example",
//           "title":"---",
//           "p_name":"",
//           "f_name":"teszt",
//           "l_name":"teszt2",
//           "c_city_s":"Budapest",
//           "gender":"M",
//           "phone":"+36-00-000-0000",
//           "mobile":"",
//           "birth_date":"1970.01.01.",
//           "contact_times":"Munkaidőben",
//           "newsletter_time":"Napi",
//           "currently_working":"true",
//           "life_cycle":"public.emp"},
//    "success":"1"
//  }
//}
public class GetUserResponseVO extends ResponseVO {

	public Result result;
	
	public static class Result {
		
		public String success;
		/**
		 * Parsed into the same User type the save request uses.
		 */
		public SaveUserRequestVO.User user;

		/**
		 * True only for "1".
		 */
		public boolean isSucces() {
			return "1".equals(this.success);
		}
	}
}
