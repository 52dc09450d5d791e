package calrarel;

import galaxy.Midlet;
import galaxy.h;
import galaxy.i;
import galaxy.j;
import galaxy.k;
import galaxy.m;
import galaxy.n;

import unnamed.a;
import unnamed.aa;
import unnamed.ab;
import unnamed.ac;
import unnamed.ad;
import unnamed.ae;
import unnamed.af;
import unnamed.ag;
import unnamed.ah;
import unnamed.ai;
import unnamed.aj;
import unnamed.ak;
import unnamed.al;
import unnamed.am;
import unnamed.an;
import unnamed.ao;
import unnamed.ap;
import unnamed.aq;
import unnamed.ar;
import unnamed.as;
import unnamed.at;
import unnamed.au;
import unnamed.av;
import unnamed.aw;
import unnamed.ax;
import unnamed.ay;
import unnamed.az;
import unnamed.b;
import unnamed.ba;
import unnamed.bb;
import unnamed.bc;
import unnamed.be;
import unnamed.bf;
import unnamed.bg;
import unnamed.bh;
import unnamed.bi;
import unnamed.bj;
import unnamed.bk;
import unnamed.bl;
import unnamed.bm;
import unnamed.bn;
import unnamed.bo;
import unnamed.bp;
import unnamed.bq;
import unnamed.br;
import unnamed.bs;
import unnamed.bt;
import unnamed.bu;
import unnamed.bv;
import unnamed.bw;
import unnamed.bx;
import unnamed.by;
import unnamed.bz;
import unnamed.c;
import unnamed.ca;
import unnamed.cb;
import unnamed.cc;
import unnamed.cd;
import unnamed.ce;
import unnamed.cf;
import unnamed.cg;
import unnamed.ch;
import unnamed.ci;
import unnamed.ck;
import unnamed.cl;
import unnamed.cm;
import unnamed.cn;
import unnamed.co;
import unnamed.cp;
import unnamed.cq;
import unnamed.cr;
import unnamed.cs;
import unnamed.ct;
import unnamed.cu;
import unnamed.cw;
import unnamed.cx;
import unnamed.cy;
import unnamed.cz;
import unnamed.d;
import unnamed.da;
import unnamed.db;
import unnamed.dc;
import unnamed.dd;
import unnamed.de;
import unnamed.df;
import unnamed.dg;
import unnamed.dh;
import unnamed.e;
import unnamed.f;
import unnamed.g;
import unnamed.l;
import unnamed.o;
import unnamed.p;
import unnamed.q;
import unnamed.r;
import unnamed.s;
import unnamed.t;
import unnamed.u;
import unnamed.v;
import unnamed.w;
import unnamed.x;
import unnamed.y;
import unnamed.z;

/**
 * Dispatch table that maps a class-name string to that class's static reinit or cleanup hook.
 * Names without a package prefix resolve to classes in the unnamed package, while names carrying
 * "galaxy." resolve to the galaxy package. Several short names exist in both packages, so the
 * prefix is the only thing that tells them apart.
 */
public abstract class ClassManager {
    
    /**
     * Re-initialize static fields for a specific class
     */
    public static void reinitClass(String classN) {
        // Calling equals on classN throws NullPointerException when classN is null, so callers
        // must pass a non-null name. Matching is exact and case-sensitive, and an unknown name
        // falls through every branch and does nothing without any error. That makes a misspelled
        // name look like a successful call.
        if (classN.equals("a")) {
            // Each branch calls the hook on one class only and returns. Resetting a group of
            // classes takes one call per name, in whatever order the caller picks.
            a.staticClinitSuperClone();
        } else if (classN.equals("aa")) {
            aa.staticClinitSuperClone();
        } else if (classN.equals("ab")) {
            ab.staticClinitSuperClone();
        } else if (classN.equals("ac")) {
            ac.staticClinitSuperClone();
        } else if (classN.equals("ad")) {
            ad.staticClinitSuperClone();
        } else if (classN.equals("ae")) {
            ae.staticClinitSuperClone();
        } else if (classN.equals("af")) {
            af.staticClinitSuperClone();
        } else if (classN.equals("ag")) {
            ag.staticClinitSuperClone();
        } else if (classN.equals("ah")) {
            ah.staticClinitSuperClone();
        } else if (classN.equals("ai")) {
            ai.staticClinitSuperClone();
        } else if (classN.equals("aj")) {
            aj.staticClinitSuperClone();
        } else if (classN.equals("ak")) {
            ak.staticClinitSuperClone();
        } else if (classN.equals("al")) {
            al.staticClinitSuperClone();
        } else if (classN.equals("am")) {
            am.staticClinitSuperClone();
        } else if (classN.equals("an")) {
            an.staticClinitSuperClone();
        } else if (classN.equals("ao")) {
            ao.staticClinitSuperClone();
        } else if (classN.equals("ap")) {
            ap.staticClinitSuperClone();
        } else if (classN.equals("aq")) {
            aq.staticClinitSuperClone();
        } else if (classN.equals("ar")) {
            ar.staticClinitSuperClone();
        } else if (classN.equals("as")) {
            as.staticClinitSuperClone();
        } else if (classN.equals("at")) {
            at.staticClinitSuperClone();
        } else if (classN.equals("au")) {
            au.staticClinitSuperClone();
        } else if (classN.equals("av")) {
            av.staticClinitSuperClone();
        } else if (classN.equals("aw")) {
            aw.staticClinitSuperClone();
        } else if (classN.equals("ax")) {
            ax.staticClinitSuperClone();
        } else if (classN.equals("ay")) {
            ay.staticClinitSuperClone();
        } else if (classN.equals("az")) {
            az.staticClinitSuperClone();
        } else if (classN.equals("b")) {
            b.staticClinitSuperClone();
        } else if (classN.equals("ba")) {
            ba.staticClinitSuperClone();
        } else if (classN.equals("bb")) {
            bb.staticClinitSuperClone();
        } else if (classN.equals("bc")) {
            bc.staticClinitSuperClone();
        } else if (classN.equals("c")) {
            c.staticClinitSuperClone();
        } else if (classN.equals("d")) {
            d.staticClinitSuperClone();
        } else if (classN.equals("e")) {
            e.staticClinitSuperClone();
        } else if (classN.equals("f")) {
            f.staticClinitSuperClone();
        } else if (classN.equals("g")) {
            g.staticClinitSuperClone();
        } else if (classN.equals("galaxy.Midlet")) {
            Midlet.staticClinitSuperClone();
        } else if (classN.equals("galaxy.a")) {
            galaxy.a.staticClinitSuperClone();
        } else if (classN.equals("galaxy.b")) {
            galaxy.b.staticClinitSuperClone();
        } else if (classN.equals("galaxy.c")) {
            galaxy.c.staticClinitSuperClone();
        } else if (classN.equals("galaxy.d")) {
            galaxy.d.staticClinitSuperClone();
        } else if (classN.equals("galaxy.e")) {
            galaxy.e.staticClinitSuperClone();
        } else if (classN.equals("galaxy.f")) {
            galaxy.f.staticClinitSuperClone();
        } else if (classN.equals("galaxy.g")) {
            galaxy.g.staticClinitSuperClone();
        } else if (classN.equals("galaxy.h")) {
            h.staticClinitSuperClone();
        } else if (classN.equals("galaxy.i")) {
            i.staticClinitSuperClone();
        } else if (classN.equals("galaxy.j")) {
            j.staticClinitSuperClone();
        } else if (classN.equals("galaxy.k")) {
            k.staticClinitSuperClone();
        } else if (classN.equals("galaxy.m")) {
            m.staticClinitSuperClone();
        } else if (classN.equals("h")) {
            unnamed.h.staticClinitSuperClone();
        } else if (classN.equals("i")) {
            unnamed.i.staticClinitSuperClone();
        } else if (classN.equals("j")) {
            unnamed.j.staticClinitSuperClone();
        } else if (classN.equals("k")) {
            unnamed.k.staticClinitSuperClone();
        } else if (classN.equals("l")) {
            l.staticClinitSuperClone();
        } else if (classN.equals("m")) {
            unnamed.m.staticClinitSuperClone();
        } else if (classN.equals("o")) {
            o.staticClinitSuperClone();
        } else if (classN.equals("p")) {
            p.staticClinitSuperClone();
        } else if (classN.equals("q")) {
            q.staticClinitSuperClone();
        } else if (classN.equals("r")) {
            r.staticClinitSuperClone();
        } else if (classN.equals("s")) {
            s.staticClinitSuperClone();
        } else if (classN.equals("t")) {
            t.staticClinitSuperClone();
        } else if (classN.equals("u")) {
            u.staticClinitSuperClone();
        } else if (classN.equals("v")) {
            v.staticClinitSuperClone();
        } else if (classN.equals("w")) {
            w.staticClinitSuperClone();
        } else if (classN.equals("x")) {
            x.staticClinitSuperClone();
        } else if (classN.equals("y")) {
            y.staticClinitSuperClone();
        } else if (classN.equals("z")) {
            z.staticClinitSuperClone();
        } else if (classN.equals("be")) {
            be.staticClinitSuperClone();
        } else if (classN.equals("bf")) {
            bf.staticClinitSuperClone();
        } else if (classN.equals("bg")) {
            bg.staticClinitSuperClone();
        } else if (classN.equals("bh")) {
            bh.staticClinitSuperClone();
        } else if (classN.equals("bi")) {
            bi.staticClinitSuperClone();
        } else if (classN.equals("bj")) {
            bj.staticClinitSuperClone();
        } else if (classN.equals("bk")) {
            bk.staticClinitSuperClone();
        } else if (classN.equals("bl")) {
            bl.staticClinitSuperClone();
        } else if (classN.equals("bm")) {
            bm.staticClinitSuperClone();
        } else if (classN.equals("bn")) {
            bn.staticClinitSuperClone();
        } else if (classN.equals("bo")) {
            bo.staticClinitSuperClone();
        } else if (classN.equals("bp")) {
            bp.staticClinitSuperClone();
        } else if (classN.equals("bq")) {
            bq.staticClinitSuperClone();
        } else if (classN.equals("br")) {
            br.staticClinitSuperClone();
        } else if (classN.equals("bs")) {
            bs.staticClinitSuperClone();
        } else if (classN.equals("bt")) {
            bt.staticClinitSuperClone();
        } else if (classN.equals("bu")) {
            bu.staticClinitSuperClone();
        } else if (classN.equals("bv")) {
            bv.staticClinitSuperClone();
        } else if (classN.equals("bw")) {
            bw.staticClinitSuperClone();
        } else if (classN.equals("bx")) {
            bx.staticClinitSuperClone();
        } else if (classN.equals("by")) {
            by.staticClinitSuperClone();
        } else if (classN.equals("bz")) {
            bz.staticClinitSuperClone();
        } else if (classN.equals("ca")) {
            ca.staticClinitSuperClone();
        } else if (classN.equals("cb")) {
            cb.staticClinitSuperClone();
        } else if (classN.equals("cc")) {
            cc.staticClinitSuperClone();
        } else if (classN.equals("cd")) {
            cd.staticClinitSuperClone();
        } else if (classN.equals("ce")) {
            ce.staticClinitSuperClone();
        } else if (classN.equals("cf")) {
            cf.staticClinitSuperClone();
        } else if (classN.equals("cg")) {
            cg.staticClinitSuperClone();
        } else if (classN.equals("ch")) {
            ch.staticClinitSuperClone();
        } else if (classN.equals("ci")) {
            ci.staticClinitSuperClone();
        } else if (classN.equals("ck")) {
            ck.staticClinitSuperClone();
        } else if (classN.equals("cl")) {
            cl.staticClinitSuperClone();
        } else if (classN.equals("cm")) {
            cm.staticClinitSuperClone();
        } else if (classN.equals("cn")) {
            cn.staticClinitSuperClone();
        } else if (classN.equals("co")) {
            co.staticClinitSuperClone();
        } else if (classN.equals("galaxy.n")) {
            n.staticClinitSuperClone();
        } else if (classN.equals("galaxy.o")) {
            galaxy.o.staticClinitSuperClone();
        } else if (classN.equals("galaxy.p")) {
            galaxy.p.staticClinitSuperClone();
        } else if (classN.equals("galaxy.q")) {
            galaxy.q.staticClinitSuperClone();
        } else if (classN.equals("galaxy.r")) {
            galaxy.r.staticClinitSuperClone();
        } else if (classN.equals("galaxy.s")) {
            galaxy.s.staticClinitSuperClone();
        } else if (classN.equals("galaxy.t")) {
            galaxy.t.staticClinitSuperClone();
        } else if (classN.equals("galaxy.u")) {
            galaxy.u.staticClinitSuperClone();
        } else if (classN.equals("galaxy.v")) {
            galaxy.v.staticClinitSuperClone();
        } else if (classN.equals("galaxy.w")) {
            galaxy.w.staticClinitSuperClone();
        } else if (classN.equals("galaxy.x")) {
            galaxy.x.staticClinitSuperClone();
        } else if (classN.equals("galaxy.y")) {
            galaxy.y.staticClinitSuperClone();
        } else if (classN.equals("galaxy.ba")) {
            galaxy.ba.staticClinitSuperClone();
        } else if (classN.equals("cp")) {
            cp.staticClinitSuperClone();
        } else if (classN.equals("cq")) {
            cq.staticClinitSuperClone();
        } else if (classN.equals("cr")) {
            cr.staticClinitSuperClone();
        } else if (classN.equals("cs")) {
            cs.staticClinitSuperClone();
        } else if (classN.equals("ct")) {
            ct.staticClinitSuperClone();
        } else if (classN.equals("cu")) {
            cu.staticClinitSuperClone();
        } else if (classN.equals("cw")) {
            cw.staticClinitSuperClone();
        } else if (classN.equals("cx")) {
            cx.staticClinitSuperClone();
        } else if (classN.equals("cy")) {
            cy.staticClinitSuperClone();
        } else if (classN.equals("cz")) {
            cz.staticClinitSuperClone();
        } else if (classN.equals("da")) {
            da.staticClinitSuperClone();
        } else if (classN.equals("db")) {
            db.staticClinitSuperClone();
        } else if (classN.equals("dc")) {
            dc.staticClinitSuperClone();
        } else if (classN.equals("dd")) {
            dd.staticClinitSuperClone();
        } else if (classN.equals("de")) {
            de.staticClinitSuperClone();
        } else if (classN.equals("df")) {
            df.staticClinitSuperClone();
        } else if (classN.equals("dg")) {
            dg.staticClinitSuperClone();
        } else if (classN.equals("dh")) {
            // This is the last key. Past it, any name leaves static state untouched.
            dh.staticClinitSuperClone();
        }
    }
    
    /**
     * Clean up static fields for a specific class
     */
    public static void cleanClass(String classN) {
        // This must list the same names as reinitClass, so the same string reaches the same class
        // in both methods. If one method gains a key the other lacks, that class can be cleaned
        // but never reinitialised, or reinitialised without being cleaned first. A null classN
        // throws NullPointerException here too, and unknown names are ignored.
        if (classN.equals("a")) {
            // This calls the cleanup hook only. It does not re-run the initialisation, so the
            // class's static state stays cleaned until reinitClass is called with the same name.
            a.staticSuperCleaningRoutine();
        } else if (classN.equals("aa")) {
            aa.staticSuperCleaningRoutine();
        } else if (classN.equals("ab")) {
            ab.staticSuperCleaningRoutine();
        } else if (classN.equals("ac")) {
            ac.staticSuperCleaningRoutine();
        } else if (classN.equals("ad")) {
            ad.staticSuperCleaningRoutine();
        } else if (classN.equals("ae")) {
            ae.staticSuperCleaningRoutine();
        } else if (classN.equals("af")) {
            af.staticSuperCleaningRoutine();
        } else if (classN.equals("ag")) {
            ag.staticSuperCleaningRoutine();
        } else if (classN.equals("ah")) {
            ah.staticSuperCleaningRoutine();
        } else if (classN.equals("ai")) {
            ai.staticSuperCleaningRoutine();
        } else if (classN.equals("aj")) {
            aj.staticSuperCleaningRoutine();
        } else if (classN.equals("ak")) {
            ak.staticSuperCleaningRoutine();
        } else if (classN.equals("al")) {
            al.staticSuperCleaningRoutine();
        } else if (classN.equals("am")) {
            am.staticSuperCleaningRoutine();
        } else if (classN.equals("an")) {
            an.staticSuperCleaningRoutine();
        } else if (classN.equals("ao")) {
            ao.staticSuperCleaningRoutine();
        } else if (classN.equals("ap")) {
            ap.staticSuperCleaningRoutine();
        } else if (classN.equals("aq")) {
            aq.staticSuperCleaningRoutine();
        } else if (classN.equals("ar")) {
            ar.staticSuperCleaningRoutine();
        } else if (classN.equals("as")) {
            as.staticSuperCleaningRoutine();
        } else if (classN.equals("at")) {
            at.staticSuperCleaningRoutine();
        } else if (classN.equals("au")) {
            au.staticSuperCleaningRoutine();
        } else if (classN.equals("av")) {
            av.staticSuperCleaningRoutine();
        } else if (classN.equals("aw")) {
            aw.staticSuperCleaningRoutine();
        } else if (classN.equals("ax")) {
            ax.staticSuperCleaningRoutine();
        } else if (classN.equals("ay")) {
            ay.staticSuperCleaningRoutine();
        } else if (classN.equals("az")) {
            az.staticSuperCleaningRoutine();
        } else if (classN.equals("b")) {
            b.staticSuperCleaningRoutine();
        } else if (classN.equals("ba")) {
            ba.staticSuperCleaningRoutine();
        } else if (classN.equals("bb")) {
            bb.staticSuperCleaningRoutine();
        } else if (classN.equals("bc")) {
            bc.staticSuperCleaningRoutine();
        } else if (classN.equals("c")) {
            c.staticSuperCleaningRoutine();
        } else if (classN.equals("d")) {
            d.staticSuperCleaningRoutine();
        } else if (classN.equals("e")) {
            e.staticSuperCleaningRoutine();
        } else if (classN.equals("f")) {
            f.staticSuperCleaningRoutine();
        } else if (classN.equals("g")) {
            g.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.Midlet")) {
            // "galaxy.Midlet" is matched only by its full dotted name. The bare string "Midlet"
            // matches nothing.
            Midlet.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.a")) {
            // These galaxy classes are qualified for the same shadowing reason as in reinitClass.
            galaxy.a.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.b")) {
            galaxy.b.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.c")) {
            galaxy.c.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.d")) {
            galaxy.d.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.e")) {
            galaxy.e.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.f")) {
            galaxy.f.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.g")) {
            galaxy.g.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.h")) {
            // The bare h, i, j, k and m here are the galaxy imports, matching the "galaxy." keys.
            h.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.i")) {
            i.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.j")) {
            j.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.k")) {
            k.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.m")) {
            m.staticSuperCleaningRoutine();
        } else if (classN.equals("h")) {
            // The unqualified keys go to the unnamed-package classes with the same letters.
            unnamed.h.staticSuperCleaningRoutine();
        } else if (classN.equals("i")) {
            unnamed.i.staticSuperCleaningRoutine();
        } else if (classN.equals("j")) {
            unnamed.j.staticSuperCleaningRoutine();
        } else if (classN.equals("k")) {
            unnamed.k.staticSuperCleaningRoutine();
        } else if (classN.equals("l")) {
            l.staticSuperCleaningRoutine();
        } else if (classN.equals("m")) {
            unnamed.m.staticSuperCleaningRoutine();
        } else if (classN.equals("o")) {
            o.staticSuperCleaningRoutine();
        } else if (classN.equals("p")) {
            p.staticSuperCleaningRoutine();
        } else if (classN.equals("q")) {
            q.staticSuperCleaningRoutine();
        } else if (classN.equals("r")) {
            r.staticSuperCleaningRoutine();
        } else if (classN.equals("s")) {
            s.staticSuperCleaningRoutine();
        } else if (classN.equals("t")) {
            t.staticSuperCleaningRoutine();
        } else if (classN.equals("u")) {
            u.staticSuperCleaningRoutine();
        } else if (classN.equals("v")) {
            v.staticSuperCleaningRoutine();
        } else if (classN.equals("w")) {
            w.staticSuperCleaningRoutine();
        } else if (classN.equals("x")) {
            x.staticSuperCleaningRoutine();
        } else if (classN.equals("y")) {
            y.staticSuperCleaningRoutine();
        } else if (classN.equals("z")) {
            z.staticSuperCleaningRoutine();
        } else if (classN.equals("be")) {
            be.staticSuperCleaningRoutine();
        } else if (classN.equals("bf")) {
            bf.staticSuperCleaningRoutine();
        } else if (classN.equals("bg")) {
            bg.staticSuperCleaningRoutine();
        } else if (classN.equals("bh")) {
            bh.staticSuperCleaningRoutine();
        } else if (classN.equals("bi")) {
            bi.staticSuperCleaningRoutine();
        } else if (classN.equals("bj")) {
            bj.staticSuperCleaningRoutine();
        } else if (classN.equals("bk")) {
            bk.staticSuperCleaningRoutine();
        } else if (classN.equals("bl")) {
            bl.staticSuperCleaningRoutine();
        } else if (classN.equals("bm")) {
            bm.staticSuperCleaningRoutine();
        } else if (classN.equals("bn")) {
            bn.staticSuperCleaningRoutine();
        } else if (classN.equals("bo")) {
            bo.staticSuperCleaningRoutine();
        } else if (classN.equals("bp")) {
            bp.staticSuperCleaningRoutine();
        } else if (classN.equals("bq")) {
            bq.staticSuperCleaningRoutine();
        } else if (classN.equals("br")) {
            br.staticSuperCleaningRoutine();
        } else if (classN.equals("bs")) {
            bs.staticSuperCleaningRoutine();
        } else if (classN.equals("bt")) {
            bt.staticSuperCleaningRoutine();
        } else if (classN.equals("bu")) {
            bu.staticSuperCleaningRoutine();
        } else if (classN.equals("bv")) {
            bv.staticSuperCleaningRoutine();
        } else if (classN.equals("bw")) {
            bw.staticSuperCleaningRoutine();
        } else if (classN.equals("bx")) {
            bx.staticSuperCleaningRoutine();
        } else if (classN.equals("by")) {
            by.staticSuperCleaningRoutine();
        } else if (classN.equals("bz")) {
            bz.staticSuperCleaningRoutine();
        } else if (classN.equals("ca")) {
            ca.staticSuperCleaningRoutine();
        } else if (classN.equals("cb")) {
            cb.staticSuperCleaningRoutine();
        } else if (classN.equals("cc")) {
            cc.staticSuperCleaningRoutine();
        } else if (classN.equals("cd")) {
            cd.staticSuperCleaningRoutine();
        } else if (classN.equals("ce")) {
            ce.staticSuperCleaningRoutine();
        } else if (classN.equals("cf")) {
            cf.staticSuperCleaningRoutine();
        } else if (classN.equals("cg")) {
            cg.staticSuperCleaningRoutine();
        } else if (classN.equals("ch")) {
            ch.staticSuperCleaningRoutine();
        } else if (classN.equals("ci")) {
            ci.staticSuperCleaningRoutine();
        } else if (classN.equals("ck")) {
            ck.staticSuperCleaningRoutine();
        } else if (classN.equals("cl")) {
            cl.staticSuperCleaningRoutine();
        } else if (classN.equals("cm")) {
            cm.staticSuperCleaningRoutine();
        } else if (classN.equals("cn")) {
            cn.staticSuperCleaningRoutine();
        } else if (classN.equals("co")) {
            co.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.n")) {
            // The imported n is galaxy.n, which matches the "galaxy.n" key.
            n.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.o")) {
            galaxy.o.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.p")) {
            galaxy.p.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.q")) {
            galaxy.q.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.r")) {
            galaxy.r.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.s")) {
            galaxy.s.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.t")) {
            galaxy.t.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.u")) {
            galaxy.u.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.v")) {
            galaxy.v.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.w")) {
            galaxy.w.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.x")) {
            galaxy.x.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.y")) {
            galaxy.y.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.ba")) {
            // "galaxy.ba" is distinct from the unnamed ba handled under the bare key "ba".
            galaxy.ba.staticSuperCleaningRoutine();
        } else if (classN.equals("cp")) {
            cp.staticSuperCleaningRoutine();
        } else if (classN.equals("cq")) {
            cq.staticSuperCleaningRoutine();
        } else if (classN.equals("cr")) {
            cr.staticSuperCleaningRoutine();
        } else if (classN.equals("cs")) {
            cs.staticSuperCleaningRoutine();
        } else if (classN.equals("ct")) {
            ct.staticSuperCleaningRoutine();
        } else if (classN.equals("cu")) {
            cu.staticSuperCleaningRoutine();
        } else if (classN.equals("cw")) {
            cw.staticSuperCleaningRoutine();
        } else if (classN.equals("cx")) {
            cx.staticSuperCleaningRoutine();
        } else if (classN.equals("cy")) {
            cy.staticSuperCleaningRoutine();
        } else if (classN.equals("cz")) {
            cz.staticSuperCleaningRoutine();
        } else if (classN.equals("da")) {
            da.staticSuperCleaningRoutine();
        } else if (classN.equals("db")) {
            db.staticSuperCleaningRoutine();
        } else if (classN.equals("dc")) {
            dc.staticSuperCleaningRoutine();
        } else if (classN.equals("dd")) {
            dd.staticSuperCleaningRoutine();
        } else if (classN.equals("de")) {
            de.staticSuperCleaningRoutine();
        } else if (classN.equals("df")) {
            df.staticSuperCleaningRoutine();
        } else if (classN.equals("dg")) {
            dg.staticSuperCleaningRoutine();
        } else if (classN.equals("dh")) {
            // This is the last key, and any other name is a silent no-op.
            dh.staticSuperCleaningRoutine();
        }
    }
}
