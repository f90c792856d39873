/*
 * REST endpoints under /quota that reserve, confirm and report usage of a metered resource, with
 * only the "export-video" type supported. reserveQuota checks a request against per-request and
 * per-month limits and stores an APIQuota row as reserved (status 1) or confirmed (status 0).
 * confirmQuota later turns a reservation, found by jobId, into a confirmed row or deletes it.
 * getMonthlyQuotaUsed sums confirmed rows plus reservations less than an hour old since the start
 * of the month, so an unconfirmed reservation stops counting once it is an hour old. Each write
 * runs in its own transaction, which is rolled back on any failure.
 */
package com.vp.vpserver.server.diagram.rest;

import com.vp.vpserver.server.model.APIQuota;
import com.vp.vpserver.server.model.APIQuotaCriteria;
import com.vp.vpserver.server.model.APIQuotaDAO;
import com.vp.vpserver.server.model.VPServerDesignPersistentManager;
import com.vp.vpserver.server.model.VPUser;
import com.vp.vpserver.server.model.VPUserCriteria;
import com.vp.vpserver.shared.webdiagram.WDAPIQuotaDTO;

import java.util.Calendar;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;

import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.orm.PersistentException;
import org.orm.PersistentTransaction;

import app.user.LicenseInfo;
import app.license.OnlineLicense;
import app.license.OnlineLicenseFinder;

@Path("/quota")
public class WDQuotaResource extends WDResource {

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public void reserveQuota(WDAPIQuotaDTO dto,@QueryParam(value = "userInfoId") Integer userInfoId,
                             @QueryParam(value = "confirm") @DefaultValue("false") boolean confirm) throws PersistentException {
        // A render server may call this without a user session; any other caller must hold a valid
        // session.
        validateUserOrRenderServer();
        if (userInfoId == null){
            throw new BadRequestException("Require query param \"userInfoId\"");
        }

        VPUserCriteria vpUserCriteria = new VPUserCriteria();
        // The user is looked up by the userInfoId query parameter, not by the caller's session, so
        // a render server can reserve on a user's behalf.
        vpUserCriteria.createInfoCriteria().userInfoId.eq(userInfoId);
        VPUser vpUser = vpUserCriteria.uniqueVPUser();
        if (vpUser == null){
            throw new BadRequestException("User not found");
        }

        PersistentTransaction t = null;
        try {
            t = VPServerDesignPersistentManager.instance().getSession().beginTransaction();

            // This type check runs after the transaction opens, so the rethrow path rolls the
            // transaction back.
            if(!"export-video".equals(dto.getType())){
                throw new InternalServerErrorException("Not implemented quota checking for type: " + dto.getType());
            }
            //Check quota
            int maxSingle = 3 * 60;
            int maxMonth = 20 * 60;
            LicenseInfo licenseInfo = LicenseInfo.find(vpUser.getInfo().getEmail(), vpUser.getOnlineLicense());
            OnlineLicense onlineLicense = OnlineLicenseFinder.byUserInfoId(userInfoId).uniqueOnlineLicense();
            // Either an unexpired LicenseInfo with a limit of at least 5 or an unexpired online
            // license with a limit of at least 1 raises the limits.
            if ( (licenseInfo != null && !licenseInfo.isExpired() && licenseInfo.getLimit()>=5)
                    || (onlineLicense != null && !onlineLicense.isExpired() && onlineLicense.getLimit()>=1 ) ){
                maxSingle = Integer.MAX_VALUE;
                // Raised limits remove the per-request cap and lift the monthly cap from 1200 to
                // 60000 units.
                maxMonth = 60 * 1000;
            }

            int used = getMonthlyQuotaUsed(dto.getType());
            // Example on default limits: a request of 100 with 1150 already used gives 1250, which
            // exceeds 1200, so HTTP 429 is thrown and nothing is saved. A request of 200 fails on
            // its own because it is over 180.
            if (dto.getQuota()>maxSingle || (dto.getQuota() + used) > maxMonth){
                throw new WebApplicationException(429);
            }

            APIQuota quota = APIQuotaDAO.createAPIQuota();
            quota.setDiagramId(dto.getDiagramId());
            quota.setProjectId(dto.getProjectId());
            quota.setJobId(dto.getJobId());
            quota.setType(dto.getType());
            quota.setQuota(dto.getQuota());
            quota.setTime(System.currentTimeMillis());

            // Status 0 rows always count toward monthly usage; status 1 rows count only for an
            // hour after their time.
            if (confirm){
                quota.setStatus((short) 0); // confirmed
            } else {
                quota.setStatus((short) 1); // reserved
            }

            APIQuotaDAO.save(quota);
            t.commit();
        }
        catch (PersistentException | RuntimeException ex ){
            if(t!= null) {
                t.rollback();
            }
            throw ex;
        }
    }

    /**
     * The request body is a bare boolean: true confirms the reservation for jobId, false deletes
     * it.
     */
    @PUT
    @Path("/{jobId}/confirm")
    @Consumes(MediaType.APPLICATION_JSON)
    public void confirmQuota(@PathParam("jobId") String jobId, boolean confirm) throws PersistentException {
        validateUserOrRenderServer();

        PersistentTransaction t = null;
        try {
            t = VPServerDesignPersistentManager.instance().getSession().beginTransaction();

            APIQuotaCriteria apiQuotaCriteria = new APIQuotaCriteria();
            apiQuotaCriteria.jobId.eq(jobId);
            // This assumes at most one row per jobId.
            APIQuota apiQuota = apiQuotaCriteria.uniqueAPIQuota();

            if (apiQuota == null){
                throw new NotFoundException("Job id not found");
            }

            if (confirm){
                // The time is reset to the confirmation moment, so the row counts toward the month
                // in which it is confirmed.
                apiQuota.setTime(System.currentTimeMillis());
                apiQuota.setStatus((short) 0); // confirmed
                APIQuotaDAO.save(apiQuota);

            } else {
                APIQuotaDAO.delete(apiQuota);
            }

            t.commit();
        }
        catch (PersistentException | RuntimeException ex ){
            if(t!= null) {
                t.rollback();
            }
            throw ex;
        }
    }

    /**
     * Returns the amount used this month for the given type, using the same counting rules as the
     * reservation check.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public int getQuota(@QueryParam(value = "type") String type) throws PersistentException {
        validateUserOrRenderServer();

        if (type == null){
            throw new BadRequestException("Require query param \"type\"");
        }
        return getMonthlyQuotaUsed(type);
    }

    /**
     * The month start is taken from Calendar.getInstance, so it follows the server's default time
     * zone and locale.
     */
    private int getMonthlyQuotaUsed(String type) throws PersistentException {
        // calc current month start date
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long monthStart = cal.getTimeInMillis();

        APIQuotaCriteria apiQuotaCriteria = new APIQuotaCriteria();
        apiQuotaCriteria.type.eq(type);
        apiQuotaCriteria.time.ge(monthStart);
        // Example: a status 1 row reserved two hours ago is left out even though it is inside the
        // month, while a status 0 row from the same time is counted.
        apiQuotaCriteria.add(Restrictions.or(Restrictions.eq("status", (short) 0),
                //Reserving quota longer than an hour, will discard this reservation
                Restrictions.gt("time", System.currentTimeMillis()-3600*1000)));
        apiQuotaCriteria.setProjection(Projections.sum("quota"));

        Object obj = apiQuotaCriteria.uniqueResult();
        // The SQL sum is null when no row matches, which is reported as zero.
        if (obj == null){
            return 0;
        } else {
            return ((Number) obj).intValue() ;
        }
    }

}
