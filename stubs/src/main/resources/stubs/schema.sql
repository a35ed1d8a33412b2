-- Stand-in for the company server (stubs/): the store's tables.
CREATE TABLE Company (CompanySeq INT PRIMARY KEY, CompanyName VARCHAR(100), DsnBis VARCHAR(50), DsnOper VARCHAR(50),
  FileServerDir VARCHAR(200), UserLoginType VARCHAR(2), IsBlockUpdate VARCHAR(1), IsBlockService VARCHAR(1));
CREATE TABLE CompanyEnv (CompanySeq INT, EnvSeq INT, EnvValue VARCHAR(50), PRIMARY KEY (CompanySeq, EnvSeq));
CREATE TABLE Department (DeptSeq INT PRIMARY KEY, CompanySeq INT, DeptName VARCHAR(100), ParentDeptSeq INT,
  UMDeptLevelName VARCHAR(50), BegDate VARCHAR(8));
CREATE TABLE Employee (EmpSeq INT PRIMARY KEY, UserSeq INT UNIQUE, CompanySeq INT, DeptSeq INT, LoginId VARCHAR(50) UNIQUE,
  Password VARCHAR(100), PwdChgDate DATE, PwdTemp VARCHAR(1), EmpName VARCHAR(100), EmpId VARCHAR(20), Email VARCHAR(100),
  HPNo VARCHAR(20), PosSeq INT, PosName VARCHAR(50), UserType VARCHAR(4));
CREATE TABLE PasswordPolicy (CompanySeq INT PRIMARY KEY, PwdMixed INT, PwdMinLen INT, MaxLoginFailCnt INT, MaxLoginFailToMin INT,
  PwdHistoryCnt INT, SendPwd INT, AdminMailAddr VARCHAR(100), PwdValidDay INT, PwdInfoDay INT);
CREATE TABLE MobileSecurityPolicy (UserSeq INT PRIMARY KEY, LastLoginType VARCHAR(1), IsUseAutoLogin VARCHAR(1),
  IsUsePattern VARCHAR(1), Pattern VARCHAR(1), PatternValue VARCHAR(200), IsUseBio VARCHAR(1), Bio VARCHAR(1), BioValue VARCHAR(200));
CREATE TABLE ServerMessage (Code VARCHAR(30) PRIMARY KEY, Message VARCHAR(300));
CREATE TABLE Paper (PaperId INT PRIMARY KEY, CompanySeq INT, Type INT, IsOfficial INT, NotiYN INT, Title VARCHAR(200),
  Body VARCHAR(4000), CreatedBy INT, CreatedAt TIMESTAMP);
CREATE TABLE PaperReceiver (PaperId INT, UserSeq INT, SeenAt TIMESTAMP, PRIMARY KEY (PaperId, UserSeq));
CREATE TABLE Notification (NotiSeq INT AUTO_INCREMENT PRIMARY KEY, PaperId INT, UserSeq INT, OperationType INT,
  Body VARCHAR(4000), CreatedBy INT, CreatedAt TIMESTAMP);
CREATE TABLE Board (BoardSeq INT PRIMARY KEY, CompanySeq INT, BoardName VARCHAR(100));
CREATE TABLE BoardItem (ItemSeq INT PRIMARY KEY, BoardSeq INT, Title VARCHAR(200), Body VARCHAR(4000), CreatedBy INT,
  CreatedAt TIMESTAMP);
